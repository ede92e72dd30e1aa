package com.mivabex.md_library.library_md_flutter;

import android.app.Activity;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * LibraryMdFlutterPlugin
 */
public class LibraryMdFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;
    private Activity mActivity;
    private static final String TAG = LibraryMdFlutterPlugin.class.getSimpleName() + "needlog";
    private BleDriveViewFactory mBleDriveViewFactory;
    private FlutterPluginBinding mFlutterPluginBinding;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        Log.i(TAG, "onAttachedToEngine: ");
        mFlutterPluginBinding = flutterPluginBinding;
        // The Dart side must use the same channel name. The same channel is handed to the factory
        // so views can call "onFlutterClose".
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "library_md_flutter");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        Log.i(TAG, "onAttachedToActivity: ");
        mActivity = binding.getActivity();
        // This relies on onAttachedToEngine having already set channel and mFlutterPluginBinding.
        // Dart must use "platform_view_ble_md" as the viewType to get these views.
        mBleDriveViewFactory = new BleDriveViewFactory(mActivity, channel);
        mFlutterPluginBinding.getPlatformViewRegistry().registerViewFactory("platform_view_ble_md", mBleDriveViewFactory);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        Log.i(TAG, "onDetachedFromActivityForConfigChanges: ");
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Log.i(TAG, "onReattachedToActivityForConfigChanges: ");
    }

    @Override
    public void onDetachedFromActivity() {
        Log.i(TAG, "onDetachedFromActivity: ");

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Pause and resume are forwarded to the current drive view and answered. Before an activity
        // is attached, the factory is null and the call is only answered.
        switch (call.method) {
            case "onPause":
                if (mBleDriveViewFactory != null) {
                    mBleDriveViewFactory.onPaused(mActivity);
                }
                result.success(null);
                break;
            case "onResume":
                if (mBleDriveViewFactory != null) {
                    mBleDriveViewFactory.onResumed(mActivity);
                }
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        Log.i(TAG, "onDetachedFromEngine: ");
        // This clears the handler so the engine stops sending calls to this plugin after
        // detaching.
        channel.setMethodCallHandler(null);
    }
}
