/*
 * Wraps a ScanKit RemoteView as a Flutter platform view that reads codes inside a fixed square
 * centred on the screen and sends each decoded value to Dart. The constructor only computes the
 * scan rectangle. onCreate builds the RemoteView lazily and then runs it through create, start and
 * resume. The other lifecycle methods forward to the RemoteView only while it exists. Detach and
 * dispose tear it down in pause, stop, destroy order and clear the field, so a later onCreate can
 * rebuild it.
 */
package net.mivabex.flutter.flutter_scankit_plugin;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

class ScanKitPlatformView implements PlatformView {

    private final Activity mContext;
    private MethodChannel methodChannel;
    private RemoteView remoteView;
    private Rect rect;
    int mScreenHeight;
    int mScreenWidth;
    /**
     * Side of the scan square in density-independent pixels, converted to physical pixels in the
     * constructor.
     */
    final int SCAN_FRAME_SIZE = 240;
    private String TAG = ScanKitPlatformView.class.getSimpleName();

    @Override
    public View getView() {
        // Null until checkRemoteView runs from onCreate, and null again after detach or dispose.
        return remoteView;
    }

    /**
     * The id and creationParams arguments are not read; only the activity and channel are kept.
     */
    ScanKitPlatformView(@NonNull Activity context, int id, @Nullable Map<String, Object> creationParams, MethodChannel methodChannel) {
        this.methodChannel = methodChannel;
        this.mContext = context;
        // 设置扫描框渲染为最屏幕中央，宽高为 240dp
        final int scanFrameSize = (int) (SCAN_FRAME_SIZE * context.getResources().getDisplayMetrics().density);
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Set the scan area.
        rect = new Rect();
        // Halving the side before adding keeps the square centred: a 1080 by 2340 screen at
        // density 3.0 gives a 720 px side, so left 180, right 900, top 810, bottom 1530. Integer
        // division drops a pixel when the side is odd.
        rect.left = mScreenWidth / 2 - scanFrameSize / 2;
        rect.right = mScreenWidth / 2 + scanFrameSize / 2;
        rect.top = mScreenHeight / 2 - scanFrameSize / 2;
        rect.bottom = mScreenHeight / 2 + scanFrameSize / 2;
    }

    @Override
    public void onFlutterViewAttached(@NonNull View flutterView) {
        PlatformView.super.onFlutterViewAttached(flutterView);
        Log.i(TAG, "onFlutterViewAttached: ");
    }

    @Override
    public void onFlutterViewDetached() {
        PlatformView.super.onFlutterViewDetached();
        Log.i(TAG, "onFlutterViewDetached: ");
        // The null check makes a repeated detach, or a detach followed by dispose, do nothing
        // more, since the first call clears the field.
        if (remoteView != null) {
            remoteView.onPause();
            remoteView.onStop();
            remoteView.onDestroy();
            remoteView = null;
        }
    }

    @Override
    public void onInputConnectionLocked() {
        PlatformView.super.onInputConnectionLocked();
    }

    @Override
    public void onInputConnectionUnlocked() {
        PlatformView.super.onInputConnectionUnlocked();
    }

    @Override
    public void dispose() {
        Log.i(TAG, "dispose: ");
        if (null != remoteView) {
            remoteView.onPause();
            remoteView.onStop();
            remoteView.onDestroy();
            // Clearing the field lets checkRemoteView build a fresh view on the next onCreate.
            remoteView = null;
        }
    }

    /**
     * Builds the RemoteView at most once. Later calls return early, so the bounding box and format
     * fixed here persist until detach or dispose.
     */
    private void checkRemoteView() {
        if (null != remoteView) {
            return;
        }
        // Instantiate the RemoteView object.
        remoteView = new RemoteView.Builder().setContext(mContext)
                .setBoundingBox(rect).setFormat(8191).build();
        // Subscribe to the scanning result callback event.
        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                // Check the result.
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    Log.i(TAG, "onResult: " + result[0].getOriginalValue());
                    // The value goes to Dart as the argument of the "onScanResult" method on the
                    // channel given to the constructor.
                    methodChannel.invokeMethod("onScanResult", result[0].getOriginalValue());
                    // result[0].getOriginalValue() identifies the scanning result.
                }
            }
        });
    }

    /**
     * Must run before the other lifecycle methods, which do nothing while remoteView is null; the
     * bundle is handed straight to the RemoteView.
     */
    public void onCreate(Bundle bundle, @NonNull Activity context) {
        Log.i(TAG, "onCreate: ");
        checkRemoteView();
        remoteView.onCreate(bundle);
        remoteView.onStart();
        remoteView.onResume();
    }

    public void onStart(Activity context) {
        Log.i(TAG, "onStart: ");
        if (remoteView != null) {
            remoteView.onStart();
        }
    }

    public void onResumed(Activity context) {
        Log.i(TAG, "onResumed: ");
        if (remoteView != null) {
            remoteView.onResume();
        }
    }

    public void onPaused(Activity context) {
        Log.i(TAG, "onPaused: ");
        if (remoteView != null) {
            remoteView.onPause();
        }
    }

    public void onStopped(Activity context) {
        Log.i(TAG, "onStopped: ");
        if (remoteView != null) {
            remoteView.onStop();
        }
    }
}
