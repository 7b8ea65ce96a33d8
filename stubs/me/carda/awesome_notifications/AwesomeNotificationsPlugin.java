// Stand-in for the awesome_notifications Flutter plugin: when the engine attaches it, it opens
// its channel to the Dart side and the notification core that AlarmUtils uses.
package me.carda.awesome_notifications;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;
import me.carda.awesome_notifications.core.AwesomeNotifications;

public class AwesomeNotificationsPlugin implements FlutterPlugin {
    public static AwesomeNotifications awesomeNotifications;
    public static MethodChannel pluginChannel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        AwesomeNotificationsFlutterExtension.initialize();
        pluginChannel = new MethodChannel(binding.getBinaryMessenger(), "awesomeNotifications");
        awesomeNotifications = new AwesomeNotifications(binding.getApplicationContext());
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        pluginChannel = null;
    }
}
