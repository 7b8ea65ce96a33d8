// Stand-in for Flutter's PlatformViewRegistry: factories by view type, and the Dart side's way
// to create a registered view.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    /** As the Dart side does when it shows a view of a registered type. */
    public PlatformView createFromDart(Context context, String viewTypeId, int viewId, Object args) {
        return factories.get(viewTypeId).create(context, viewId, args);
    }
}
