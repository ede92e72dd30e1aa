/*
 * Creates the scanner platform view for Flutter and relays activity resume and pause to it. The
 * constructor builds one ScanKitPlatformView, and every create call returns that same instance
 * after rerunning its onCreate. mBundle is not assigned in this class, so onCreate receives null.
 */
package net.mivabex.flutter.flutter_scankit_plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

class ScanKitViewFactory extends PlatformViewFactory {
    static final String TAG = "ScanKitViewFactory";
    Activity activity;
    private MethodChannel methodChannel;
    ScanKitPlatformView scanKitPlatformView;
    private Bundle mBundle;

    ScanKitViewFactory(Activity activity, MethodChannel methodChannel) {
        super(StandardMessageCodec.INSTANCE);
        this.activity = activity;
        this.methodChannel = methodChannel;
        scanKitPlatformView = new ScanKitPlatformView(activity, 0, null, methodChannel);
    }

    @NonNull
    @Override
    public PlatformView create(@NonNull Context context, int id, @Nullable Object args) {
        scanKitPlatformView.onCreate(mBundle, activity);
        return scanKitPlatformView;
    }

    public void onResumed(Activity activity) {
        if (null != scanKitPlatformView) {
            // Start comes before resume, mirroring the startup order.
            scanKitPlatformView.onStart(activity);
            scanKitPlatformView.onResumed(activity);
        }
    }

    /**
     * Pause precedes stop, the reverse of the resume path.
     */
    public void onPaused(Activity activity) {
        if (null != scanKitPlatformView) {
            scanKitPlatformView.onPaused(activity);
            scanKitPlatformView.onStopped(activity);
        }
    }

}
