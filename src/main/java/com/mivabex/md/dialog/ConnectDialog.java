/*
 * Full-screen connection dialog that shows a loading state while a Bluetooth connection is
 * attempted. When refreshByError reports a failure, it switches to an error message with cancel
 * and retry buttons. Builder fixes the layout, theme, texts, cancelability and start action before
 * show, and onCreate then applies them and looks up the views. Clicks are only forwarded to
 * MyListener, so the owner decides whether to dismiss or retry. The layout must contain the ids
 * looked up in initView, and the title view must be a TextView.
 */
package com.mivabex.md.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mivabex.md.entity.BLEError;
import com.mivabex.md_lib.R;

public class ConnectDialog extends CommonDialog implements View.OnClickListener {

    private static final String TAG = "ConnectDialog";
    private TextView mTvTipsContent;
    private TextView mTvTipsCancel;
    private TextView mTvTipsConfirm;
    private View mLoadingView;
    private View mTitleView;
    private View mBottomBtnLayout;
    private boolean mShowScan;
    /**
     * Together with mShowScan, decides whether the loading view or the button row is visible;
     * reset to false in each onCreate.
     */
    private boolean mConnectFailure = false;
    private MyListener mListener;
    private Context context;
    private Builder builder;
    private String titleTips;
    private String contentTips;

    private ConnectDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        this.context = builder.context;
    }

    private ConnectDialog(Builder builder, int themeResId) {
        super(builder.context, themeResId);
        this.builder = builder;
        this.context = builder.context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes the window full-screen and first enables cancel on outside touch, which the
        // builder value then overrides two lines below.
        this.setContentView(builder.layout_resId, MATCH_PARENT, MATCH_PARENT);
        this.setCancelable(builder.cancelTouchout);
        this.setCanceledOnTouchOutside(builder.cancelTouchout);
        // applyCompat runs before configFullScreen, and each call replaces the system UI flags, so
        // configFullScreen's set stays in effect.
        this.applyCompat();
        this.configFullScreen();
        this.mShowScan = false;
        this.mConnectFailure = false;
        this.setGravity(Gravity.CENTER);
        this.initView();
    }

    private void initView() {
        this.mTvTipsContent = this.findViewById(R.id.tv_content_tips);
        this.mTvTipsCancel = this.findViewById(R.id.tv_cancel);
        this.mTvTipsConfirm = this.findViewById(R.id.tv_confirm);
        this.mLoadingView = this.findViewById(R.id.dcr_loading);
        this.mTitleView = this.findViewById(R.id.tv_title_tips);
        this.mBottomBtnLayout = this.findViewById(R.id.dcm_btn_container);
        // A null or empty title or content leaves the layout's own text in place.
        if (!TextUtils.isEmpty(builder.title)) {
            ((TextView) this.mTitleView).setText(builder.title);
        }
        if (!TextUtils.isEmpty(builder.content)) {
            this.mTvTipsContent.setText(builder.content);
        }
        this.mTvTipsCancel.setOnClickListener(this);
        this.mTvTipsConfirm.setOnClickListener(this);
        // Only action code 0 switches to the loading layout; any other code keeps the layout's
        // initial visibility.
        showLayoutByAction(builder.actionCode);
    }

    private void showLayoutByAction(int actionCode) {
        if (actionCode == 0) {
            this.showLayoutLoading();
        }

    }

    private void showLayoutLoading() {
        if (this.mLoadingView != null) {
            this.mLoadingView.clearAnimation();
            this.mLoadingView.setVisibility(View.VISIBLE);
        }
        if (this.mBottomBtnLayout != null) {
            this.mBottomBtnLayout.clearAnimation();
            this.mBottomBtnLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick: ");
        // Neither button closes the dialog itself; with no listener set, a click only logs.
        if (v.getId() == R.id.tv_cancel) {
            if (this.mListener != null) {
                mListener.onCancel();
            }
        } else if (v.getId() == R.id.tv_confirm && this.mListener != null) {
            mListener.onConfirm();
        }
    }

    private void handlerErrorCase(BLEError error) {
        // Every case marks the failure, shows the button row in place of the loading view, and
        // offers cancel and retry; only the message differs, and unlisted errors get the
        // Bluetooth-switch hint.
        switch (error) {
            case CONNECT_FAIL:
                this.mConnectFailure = true;
                this.refreshTitleState();
                this.changeTips("遥控模式进入失败，请重试");
                this.changeCancelTips("取消");
                this.changeConfirmTips("重试", 0);
                break;
            case NOT_FOUND_DEVICES:
                this.mConnectFailure = true;
                this.refreshTitleState();
                this.changeTips("未扫描到目标蓝牙，请重试");
                this.changeCancelTips("取消");
                this.changeConfirmTips("重试", 0);
                break;
            case NOT_FOUND_SERVICES:
                this.mConnectFailure = true;
                this.refreshTitleState();
                this.changeTips("连接蓝牙设备失败，请重试");
                this.changeCancelTips("取消");
                this.changeConfirmTips("重试", 0);
                break;
            case TAKEOVER_BUSY://其他人正在接管此车
                this.mConnectFailure = true;
                this.refreshTitleState();
                this.changeTips("车辆已被其他用户遥控，请稍后重试");
                this.changeCancelTips("取消");
                this.changeConfirmTips("重试", 0);
                break;
            default:
                this.mConnectFailure = true;
                this.refreshTitleState();
                this.changeTips("请检查蓝牙开关，请重试");
                this.changeCancelTips("取消");
                this.changeConfirmTips("重试", 0);
                break;
        }
    }


    private void refreshTitleState() {
        if (this.mLoadingView != null) {
            this.mLoadingView.clearAnimation();
            // Loading shows only while neither scanning nor failed, the button row only in the
            // opposite case, and INVISIBLE keeps their space.
            this.mLoadingView.setVisibility(!this.mShowScan && !this.mConnectFailure ? View.VISIBLE : View.INVISIBLE);
        }
        if (this.mBottomBtnLayout != null) {
            this.mBottomBtnLayout.clearAnimation();
            this.mBottomBtnLayout.setVisibility(!this.mShowScan && !this.mConnectFailure ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void changeCancelTips(String tv) {
        if (this.mTvTipsCancel != null) {
            this.mTvTipsCancel.clearAnimation();
            this.mTvTipsCancel.setVisibility(View.VISIBLE);
            this.mTvTipsCancel.setText(tv);
        }
    }

    private void changeTips(String tv) {
        if (this.mTvTipsContent != null) {
            this.mTvTipsContent.setText(tv);
        }
    }

    private void changeConfirmTips(String tv, int msgWhat) {
        // Empty text hides the button with GONE; any other text shows it.
        if (TextUtils.isEmpty(tv)) {
            this.mTvTipsConfirm.clearAnimation();
            this.mTvTipsConfirm.setVisibility(View.GONE);
            this.mTvTipsConfirm.setText(tv);
        } else if (this.mTvTipsConfirm != null) {
            this.mTvTipsConfirm.clearAnimation();
            this.mTvTipsConfirm.setVisibility(View.VISIBLE);
            this.mTvTipsConfirm.setText(tv);
        }
    }

    /**
     * Views are looked up and the failure flag is reset in onCreate, so a call before the dialog
     * is created leaves no visible or lasting change.
     */
    public void refreshByError(BLEError error) {
        this.handlerErrorCase(error);
    }

    public void setMyListener(MyListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Receives button clicks only; its onCancel is separate from Dialog cancellation, so
     * back-press or outside-touch cancel does not reach it.
     */
    public interface MyListener {
        void onCancel();

        void onConfirm();
    }

    public static final class Builder {
        /**
         * Must be set through layout(); the default 0 is not a valid layout resource and inflation
         * would fail.
         */
        private int layout_resId;
        private int actionCode;
        private boolean cancelTouchout;
        private int resStyle;
        private String vin;
        private CharSequence title;
        private CharSequence content;
        private Context context;

        public Builder(Context context) {
            // -1 marks no custom theme, so build falls back to CommonDialog's BottomDialog theme.
            this.resStyle = -1;
            this.context = context;
        }

        public Builder layout(int layout_resId) {
            this.layout_resId = layout_resId;
            return this;
        }

        public Builder setVin(String vin) {
            this.vin = vin;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setActionCode(int actionCode) {
            this.actionCode = actionCode;
            return this;
        }

        public Builder style(int style) {
            this.resStyle = style;
            return this;
        }

        public Builder cancelTouchout(boolean cancelTouchout) {
            this.cancelTouchout = cancelTouchout;
            return this;
        }

        public ConnectDialog build() {
            // Any style other than -1 is passed on as the theme id; otherwise the default-theme
            // constructor is used.
            return this.resStyle != -1 ? new ConnectDialog(this, this.resStyle) : new ConnectDialog(this);
        }
    }
}
