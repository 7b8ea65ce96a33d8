// Stand-in for awesome_notifications' Flutter extension: the real one registers the Flutter
// background runner; this host has none, so there is nothing to set up.
package me.carda.awesome_notifications;

public class AwesomeNotificationsFlutterExtension {
    public static void initialize() {
    }
}
