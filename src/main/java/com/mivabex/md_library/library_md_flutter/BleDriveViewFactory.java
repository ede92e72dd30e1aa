/*
 * Creates a BleDrivePlatformView for each Flutter request to show the registered view, handing it
 * the plugin's method channel and the creation map. It keeps a reference only to the newest view.
 * Pause and resume calls from the plugin reach that newest view alone, and earlier views that are
 * still alive receive none.
 */
package com.mivabex.md_library.library_md_flutter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * This builds a BleDrivePlatformView on the channel for each create call. Pause and resume reach
 * only the view from the latest create call.
 */
public class BleDriveViewFactory extends PlatformViewFactory {

    private static final String TAG = BleDriveViewFactory.class.getSimpleName() + "needlog";
    private final MethodChannel mChannel;
    /**
     * Null until the first create call, and replaced by each later create.
     */
    private BleDrivePlatformView mBleDrivePlatformView;

    public BleDriveViewFactory(Activity activity, MethodChannel channel) {
        // The codec decodes the Dart creation params, which create then casts to a map with String
        // keys.
        super(StandardMessageCodec.INSTANCE);
        Log.i(TAG, "BleDriveViewFactory: ");
        mChannel = channel;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        Log.i(TAG, "create: ");
        Map<String, Object> params = (Map<String, Object>) args;
        mBleDrivePlatformView = new BleDrivePlatformView(mChannel);
        mBleDrivePlatformView.onCreate(context, params);
        return mBleDrivePlatformView;
    }

    public void onResumed(Activity activity) {
        if (mBleDrivePlatformView != null) {
            mBleDrivePlatformView.onResumed(activity);
        }
    }

    public void onPaused(Activity activity) {
        if (mBleDrivePlatformView != null) {
            mBleDrivePlatformView.onPaused(activity);
        }
    }
}
