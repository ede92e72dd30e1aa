/*
 * Gives tests one place to attach a plugin, build its platform views and talk to its channels as
 * the Dart side would. The activity is built and set up on construction, and messenger records
 * every call sent to Dart into toDart. registry holds the factories a plugin registers, so attach
 * must come before create.
 */
package com.mivabex.testing;

import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewRegistry;

/** Plays the Flutter engine for a test: an activity, the Dart side of the channels and the view registry. */
public class TestHost {
    public final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    /** Each call that reached the Dart side, as "channel method arguments". */
    public final List<String> toDart = new ArrayList<>();
    /**
     * Formats each call as channel, method and arguments joined by spaces; null arguments print as
     * null.
     */
    public final BinaryMessenger messenger = new BinaryMessenger((channel, method, arguments) -> toDart.add(channel + " " + method + " " + arguments));
    public final PlatformViewRegistry registry = new PlatformViewRegistry();

    public <T extends FlutterPlugin & ActivityAware> T attach(T plugin) {
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), messenger, registry));
        plugin.onAttachedToActivity(new ActivityPluginBinding(activity));
        return plugin;
    }

    public PlatformView create(String viewType, Object params) {
        // getFactory yields null for a type no attached plugin registered, which makes this call
        // throw.
        return registry.getFactory(viewType).create(activity, 0, params);
    }

    /** Sends a call from the Dart side and returns its answer. */
    public String send(String channel, String method) {
        // Stays "no answer" if the handler does not answer before sendFromDart returns. success
        // prints its result, so a null result reads "success null".
        String[] answer = {"no answer"};
        messenger.sendFromDart(channel, new MethodCall(method, null), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = "success " + result;
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        return answer[0];
    }

    public static Map<String, Object> driveParams(String vin, String logFilePath, boolean isUpdated, boolean isLowPower) {
        Map<String, Object> params = new HashMap<>();
        params.put("vin", vin);
        // A null path is stored as is, since HashMap accepts null values.
        params.put("logFilePath", logFilePath);
        params.put("isUpdated", isUpdated);
        params.put("isLowPower", isLowPower);
        return params;
    }
}
