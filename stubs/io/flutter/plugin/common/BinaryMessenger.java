// Stand-in for the Flutter engine's BinaryMessenger: carries method calls between the channels of the
// Android side and the Dart side, which the engine (here the caller) plays through DartSide.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    /** The Dart side: receives what Android sends on a channel. */
    public interface DartSide {
        void onMethodCall(String channel, String method, Object arguments);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final DartSide dartSide;

    public BinaryMessenger(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void sendToDart(String channel, String method, Object arguments) {
        dartSide.onMethodCall(channel, method, arguments);
    }

    /** A call the Dart side sends on a channel; with no handler set there, it is not implemented. */
    public void sendFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
