// Stand-in for the Flutter engine's PlatformViewRegistry: the factories the engine builds platform views with.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public boolean registerViewFactory(String viewType, PlatformViewFactory factory) {
        if (factories.containsKey(viewType)) {
            return false;
        }
        factories.put(viewType, factory);
        return true;
    }

    public PlatformViewFactory getFactory(String viewType) {
        return factories.get(viewType);
    }
}
