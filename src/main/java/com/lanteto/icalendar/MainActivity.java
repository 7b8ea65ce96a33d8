/*
 * Sets up the Flutter screen's native side: besides the inherited setup it adds the location and
 * notification plugins, a factory for "todayWeatherView" platform views, and a
 * "weather_notification" method channel that starts or stops WeatherNotificationService. Its
 * static tables are filled once, when the class loads. They map weather codes to day and night
 * drawables, air-quality labels to short texts, and a font index to a text colour. timeToSecond
 * and nightOrDay together turn "HH:mm" sunrise and sunset times into a day-or-night answer for the
 * current moment.
 */
package com.lanteto.icalendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.ralvifen.location.flutter_location.FlutterLocationPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.carda.awesome_notifications.AwesomeNotificationsPlugin;

/**
 * The Flutter screen. It joins the native plugins, the today-weather platform view and the weather
 * notification to the Dart side, and holds the lookups the weather widgets, view and notification
 * share.
 */
public class MainActivity extends FlutterActivity {
    /**
     * Weather code (China's national two-digit codes, "NA" for an empty code) to its day icon.
     */
    public static final Map<String, Integer> dayWeatherIcon = new HashMap<>();
    /**
     * Has the same keys as dayWeatherIcon because both maps are filled in one loop, so a code
     * present in one is present in the other.
     */
    public static final Map<String, Integer> nightWeatherIcon = new HashMap<>();
    /**
     * Air-quality label to the short text shown after the AQI.
     */
    public static final Map<String, String> quality = new HashMap<String, String>() {{
        // Filled by an instance initializer of an anonymous HashMap subclass; get returns null for
        // any label not listed here.
        put("优质", "优");
        put("良好", "良");
        put("轻度污染", "轻度");
        put("中度污染", "中度");
        put("重度污染", "重度");
        put("严重污染", "严重");
    }};
    /**
     * flutter.font_index to the notification's text colour; 0 is the default.
     */
    public static final Map<Integer, Integer> color = new HashMap<Integer, Integer>() {{
        // Opaque dark grey for index 0 and white for index 1; get returns null for any other
        // index.
        put(0, Color.parseColor("#FF333333"));
        put(1, Color.WHITE);
    }};
    /**
     * Gives two-digit month and day, so 5 March formats as "03/05".
     */
    public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());

    static {
        // The position in this array fixes each drawable's code: positions 0–31 become "00"–"31",
        // position 32 becomes "53" and position 33 becomes "NA".
        int[] day = {R.drawable.day00, R.drawable.day01, R.drawable.day02, R.drawable.day03, R.drawable.day04,
                R.drawable.day05, R.drawable.day06, R.drawable.day07, R.drawable.day08, R.drawable.day09,
                R.drawable.day10, R.drawable.day11, R.drawable.day12, R.drawable.day13, R.drawable.day14,
                R.drawable.day15, R.drawable.day16, R.drawable.day17, R.drawable.day18, R.drawable.day19,
                R.drawable.day20, R.drawable.day21, R.drawable.day22, R.drawable.day23, R.drawable.day24,
                R.drawable.day25, R.drawable.day26, R.drawable.day27, R.drawable.day28, R.drawable.day29,
                R.drawable.day30, R.drawable.day31, R.drawable.day53, R.drawable.day_na};
        // Must have the same length and order as day, because the loop runs to day.length and
        // reads both arrays at the same index; a shorter array would throw while the class
        // initialises.
        int[] night = {R.drawable.night00, R.drawable.night01, R.drawable.night02, R.drawable.night03,
                R.drawable.night04, R.drawable.night05, R.drawable.night06, R.drawable.night07, R.drawable.night08,
                R.drawable.night09, R.drawable.night10, R.drawable.night11, R.drawable.night12, R.drawable.night13,
                R.drawable.night14, R.drawable.night15, R.drawable.night16, R.drawable.night17, R.drawable.night18,
                R.drawable.night19, R.drawable.night20, R.drawable.night21, R.drawable.night22, R.drawable.night23,
                R.drawable.night24, R.drawable.night25, R.drawable.night26, R.drawable.night27, R.drawable.night28,
                R.drawable.night29, R.drawable.night30, R.drawable.night31, R.drawable.night53, R.drawable.night_na};
        for (int i = 0; i < day.length; i++) {
            // Worked codes: i = 7 gives "07", i = 32 gives "53", i = 33 gives "NA". Locale.ROOT
            // keeps ASCII digits whatever the default locale is.
            String code = i < 32 ? String.format(Locale.ROOT, "%02d", i) : (i == 32 ? "53" : "NA");
            dayWeatherIcon.put(code, day[i]);
            nightWeatherIcon.put(code, night[i]);
        }
    }

    /**
     * "HH:mm" to seconds of the day.
     */
    public static int timeToSecond(String time) {
        // "06:40" gives 6×3600 + 40×60 = 24000. Anything after a second colon is ignored. Text
        // with no colon throws ArrayIndexOutOfBoundsException, and non-digits throw
        // NumberFormatException.
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60;
    }

    /**
     * True by day: now lies between sunrise and sunset, both in seconds of the day.
     */
    public static boolean nightOrDay(int begin, int end) {
        Calendar now = Calendar.getInstance();
        // Seconds since local midnight in the default time zone.
        int second = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        // begin is inclusive and end is exclusive. With sunrise 24000 ("06:40") and sunset 61500
        // ("17:05"), noon (43200) counts as day. 0 and 86400 ("00:00|24:00") are always day, and 0
        // and 0 are never day.
        return second >= begin && second < end;
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // The base activity does its own engine setup before the plugins below are added by hand.
        super.configureFlutterEngine(flutterEngine);
        flutterEngine.getPlugins().add(new FlutterLocationPlugin());
        flutterEngine.getPlugins().add(new AwesomeNotificationsPlugin());
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        // Called once for each view Dart creates under this type name. args is cast without a
        // check, and a null passes the cast.
        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory("todayWeatherView", new PlatformViewFactory() {
            @Override
            @SuppressWarnings("unchecked")
            public PlatformView create(Context context, int viewId, Object args) {
                // Each view gets its own view id and the engine's messenger.
                return new TodayWeatherView(context, messenger, viewId, (Map<String, Object>) args);
            }
        });
        // Each call builds a fresh explicit intent for the same service class.
        new MethodChannel(messenger, "weather_notification").setMethodCallHandler((call, result) -> {
            Intent service = new Intent(this, WeatherNotificationService.class);
            if (call.method.equals("openNotification")) {
                // Replies true at once, before the service has actually started.
                startForegroundService(service);
                result.success(true);
            } else if (call.method.equals("closeNotification")) {
                // Stops the service and then calls WeatherNotification.closeNotification; the
                // reply is true whether or not the service was running.
                stopService(service);
                WeatherNotification.closeNotification();
                result.success(true);
            } else {
                // Any other method name gets notImplemented.
                result.notImplemented();
            }
        });
    }
}
