/*
 * Bridges a Flutter app to an embedded scanner view. On engine attach it opens the
 * "flutter_scankit_plugin" method channel and handles its calls itself. On activity attach it
 * builds a ScanKitViewFactory around that activity and channel and registers it as the
 * "scan_kit_view" platform view. Dart's "onResume" and "onPause" calls are forwarded to that
 * factory. The engine must attach before the activity, since onAttachedToActivity reads both the
 * stored plugin binding and the channel.
 */
package net.mivabex.flutter.flutter_scankit_plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterScankitPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    final String TAG = "FlutterScankitPlugin";
    private Activity activity;
    private Context context;
    private MethodChannel channel;
    private FlutterPluginBinding flutterPluginBinding;
    private ScanKitViewFactory scanKitViewFactory;

    public FlutterScankitPlugin() {
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        this.flutterPluginBinding = flutterPluginBinding;
        Log.i(TAG, "onAttachedToEngine: ");
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_scankit_plugin");
        channel.setMethodCallHandler(this);
        context =  flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Any method other than onResume or onPause is answered with notImplemented; both handled
        // calls reply success with null after forwarding to the factory.
        switch (call.method) {
            case "onResume":
                scanKitViewFactory.onResumed(activity);
                result.success(null);
                break;
            case "onPause":
                scanKitViewFactory.onPaused(activity);
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Only the handler is cleared; the channel, activity and factory fields stay set.
        channel.setMethodCallHandler(null);
        Log.i(TAG, "onDetachedFromEngine: ");
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        Log.i(TAG, "onAttachedToActivity: ");
        activity = binding.getActivity();
        // The same channel is handed down so the platform view can push scan results back to Dart
        // through invokeMethod.
        scanKitViewFactory = new ScanKitViewFactory(activity,channel);
        flutterPluginBinding.getPlatformViewRegistry().registerViewFactory("scan_kit_view",scanKitViewFactory);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        Log.i(TAG, "onDetachedFromActivityForConfigChanges: ");
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        Log.i(TAG, "onReattachedToActivityForConfigChanges: ");

    }

    @Override
    public void onDetachedFromActivity() {
        Log.i(TAG, "onDetachedFromActivity: ");
    }
}
