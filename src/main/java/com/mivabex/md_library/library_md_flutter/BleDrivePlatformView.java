/*
 * Hosts a drive view inside a Flutter widget tree. onCreate reads the creation arguments, builds a
 * NewDriveView or a BleDriveView, and starts log recording to the given path; dispose destroys the
 * view and ends recording. Resume and pause are passed through to the view. The view's close
 * callback goes back to Dart as an "onFlutterClose" call on the shared method channel. Until
 * onCreate runs, getView returns null.
 */
package com.mivabex.md_library.library_md_flutter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mivabex.md.ui.BaseDriveView;
import com.mivabex.md.ui.BleDriveView;
import com.mivabex.md.ui.NewDriveView;
import com.mivabex.md.util.LogNUtils;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

/**
 * The factory builds one instance for every view it creates; each onCreate call starts log
 * recording again.
 */
public class BleDrivePlatformView implements PlatformView {

    private static final String TAG = BleDrivePlatformView.class.getSimpleName() + "needlog";
    /**
     * Null until onCreate runs, so each lifecycle method checks it before use.
     */
    private BaseDriveView mBleDriveView;
    /**
     * May be null, in which case close requests from the view are dropped.
     */
    private MethodChannel mMethodChannel;

    public BleDrivePlatformView(MethodChannel methodChannel) {
        mMethodChannel = methodChannel;
    }

    @Override
    public void onFlutterViewAttached(View flutterView) {
        PlatformView.super.onFlutterViewAttached(flutterView);
        LogNUtils.i(TAG, "onFlutterViewAttached: ");
    }

    @Override
    public void onFlutterViewDetached() {
        PlatformView.super.onFlutterViewDetached();
        LogNUtils.i(TAG, "onFlutterViewDetached: ");
    }

    @Override
    public void onInputConnectionLocked() {
        PlatformView.super.onInputConnectionLocked();
        LogNUtils.i(TAG, "onInputConnectionLocked: ");
    }

    @Override
    public void onInputConnectionUnlocked() {
        PlatformView.super.onInputConnectionUnlocked();
        LogNUtils.i(TAG, "onInputConnectionUnlocked: ");
    }

    /**
     * The factory calls this right after construction, passing the decoded creation map.
     */
    public void onCreate(Context context, Map<String, Object> args) {
        String vin = (String) args.get("vin");
        String logFilePath = (String) args.get("logFilePath");
        // Both flags are unboxed from the map, so a missing "isUpdated" or "isLowPower" key throws
        // NullPointerException before any view is built.
        boolean isUpdated = (boolean)args.get("isUpdated");
        boolean isLowPower = (boolean) args.get("isLowPower");
        LogNUtils.i(TAG, "onCreate: " + vin + " isUpdated: " + isUpdated + " logFilePath: " + logFilePath + " isLowPower: " + isLowPower);
        if (isUpdated) {
            // The lambda lets the view ask Flutter to close without holding the channel itself.
            mBleDriveView = new NewDriveView(context, vin, isLowPower, () -> callFlutterClose());
        } else {
            mBleDriveView = new BleDriveView(context, vin, isLowPower, () -> callFlutterClose());
        }
        //记录日志
        LogNUtils.startLoop(logFilePath);
    }

    @Override
    public View getView() {
        LogNUtils.i(TAG, "getView: ");
        return mBleDriveView;
    }

    public void onResumed(Activity activity) {
        if (mBleDriveView != null) {
            mBleDriveView.onResume();
        }
    }

    public void onPaused(Activity activity) {
        if (mBleDriveView != null) {
            mBleDriveView.onPause();
        }
    }

    @Override
    public void dispose() {
        LogNUtils.i(TAG, "dispose: ");
        if (mBleDriveView != null) {
            mBleDriveView.onDestroy();
        }
        //结束记录日志
        LogNUtils.endLoop();
    }

    /**
     * Sends no arguments, so the Dart side learns only that a close was requested.
     */
    private void callFlutterClose() {
        if (mMethodChannel != null) {
            mMethodChannel.invokeMethod("onFlutterClose", null);
        }
    }
}
