// Stand-in for awesome_notifications' logger: writes to the Android log.
package me.carda.awesome_notifications.core.logs;

import android.util.Log;

public class Logger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
