// Stand-in for Flutter's PlatformViewFactory: makes a PlatformView for each view the Dart side asks for.
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {
    public abstract PlatformView create(Context context, int viewId, Object args);
}
