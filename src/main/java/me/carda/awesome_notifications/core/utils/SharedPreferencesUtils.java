package me.carda.awesome_notifications.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Flutter side's preferences; their keys start with "flutter.".
 */
public class SharedPreferencesUtils {
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    }
}
