// Stand-in for the Flutter engine's PlatformViewFactory: builds a platform view for its view type.
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;

public abstract class PlatformViewFactory {
    public PlatformViewFactory(StandardMessageCodec createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
