/*
 * Dialog subclass that defaults to the BottomDialog theme and gives subclasses helpers to inflate
 * a layout and size the window in one call. Other helpers set gravity, dim, animations and
 * full-screen or immersive system UI flags. Each helper works on getWindow(), which Dialog creates
 * in its constructor, so they can be used any time after construction.
 */
package com.mivabex.md.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.mivabex.md_lib.R;

public class CommonDialog extends Dialog {
    private LayoutInflater mInflater;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;//-2
    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;//-1

    public void setContentView(int resid, int windowWidth, int windowHeight) {
        setContentView(resid, windowWidth, windowHeight, true);
    }

    /**
     * Inflating with a null parent drops the root view's layout params, so the window size comes
     * only from setLayout: WRAP_CONTENT, MATCH_PARENT or a pixel size.
     */
    public void setContentView(int resid, int windowWidth, int windowHeight, boolean isCanceledOnTouchOutside) {
        setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        View view = mInflater.inflate(resid, null);
        setContentView(view);
        Window window = getWindow();
        window.setLayout(windowWidth, windowHeight);
    }

    public CommonDialog(Context context) {
        this(context, R.style.BottomDialog);
    }

    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Inflates with the caller's context rather than the dialog's themed context.
        mInflater = LayoutInflater.from(context);
    }

    protected void setAnimations(int resId) {
        Window window = getWindow();
        window.setWindowAnimations(resId);
    }

    protected void setGravity(int gravity) {
        Window window = getWindow();
        window.setGravity(gravity);
    }

    protected void setDimAmount(float amount) {
        Window window = getWindow();
        window.setDimAmount(amount);
    }

    /**
     * Centers the window and hides the status and navigation bars; plain IMMERSIVE lets the bars
     * return on a swipe, and the hide flags are then cleared.
     */
    protected void configFullScreen() {//fullscreen
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setSystemUiVisibility replaces the whole flag set, so whichever of this and applyCompat
        // runs last wins.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
    }

    protected void applyCompat() {
        // IMMERSIVE_STICKY exists only from API 19, so earlier versions return unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;
        View v = getWindow().getDecorView();
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
