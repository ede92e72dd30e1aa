package org.android.agoo.vivo;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int upush_notification_content_color = 2131099811;
        public static final int upush_notification_title_color = 2131099812;

        private color() {
        }
    }

    public static final class id {
        public static final int upush_notification_app_name = 2131296555;
        public static final int upush_notification_banner = 2131296556;
        public static final int upush_notification_content = 2131296557;
        public static final int upush_notification_content_layout = 2131296558;
        public static final int upush_notification_date = 2131296559;
        public static final int upush_notification_large_iv = 2131296560;
        public static final int upush_notification_shade_iv = 2131296561;
        public static final int upush_notification_small_icon = 2131296562;
        public static final int upush_notification_title = 2131296563;
        public static final int upush_notification_top_layout = 2131296564;

        private id() {
        }
    }

    public static final class layout {
        public static final int upush_notification_banner_layout = 2131492946;
        public static final int upush_notification_shade_layout = 2131492947;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755042;

        private string() {
        }
    }
}
