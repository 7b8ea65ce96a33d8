package com.lanteto.icalendar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import example.weather.WeatherServer;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

/** Waits for the app's worker threads, and serves weather data from the stand-in server. */
public class TestSupport {
    /**
     * Runs the main looper until the condition holds, for at most five seconds, then lets the
     * worker threads finish pushing what they built (a widget may push the same views twice).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                break;
            }
            Thread.sleep(20);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Serves the stand-in's data file with the given "sunrise|sunset" ("00:00|24:00" is always day,
     * "00:00|00:00" always night) and each further pair of texts replaced. All HTTP clients of the
     * weather classes are pointed at it.
     */
    public static WeatherServer weatherServer(String sunBeginEnd, String... replacements) throws Exception {
        String json = Files.readString(Path.of("stubs/example/weather/weather.json")).replace("06:40|17:05", sunBeginEnd);
        for (int i = 0; i < replacements.length; i += 2) {
            json = json.replace(replacements[i], replacements[i + 1]);
        }
        Path data = Files.createTempFile("weather", ".json");
        Files.writeString(data, json);
        return use(new WeatherServer(data));
    }

    /** Points every weather class's HTTP client at the server, with no failed tries counted. */
    public static WeatherServer use(WeatherServer server) {
        OkHttpClient client = server.client();
        TodayWeatherWidget.httpClient = client;
        TodayWeatherWidget.retryCount = 0;
        Day5WeatherWidget.httpClient = client;
        Day5WeatherWidget.retryCount = 0;
        TodayWeatherView.httpClient = client;
        WeatherNotificationService.httpClient = client;
        WeatherNotificationService.retryCount = 0;
        return server;
    }

    /** Calls a method on a channel as the Dart side does: the reply, the error code, or "notImplemented". */
    public static Object call(BinaryMessenger messenger, String channel, String method, Object arguments) {
        Object[] reply = new Object[1];
        messenger.invokeFromDart(channel, method, arguments, new MethodChannel.Result() {
            public void success(Object result) {
                reply[0] = result;
            }

            public void error(String code, String message, Object details) {
                reply[0] = code;
            }

            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        return reply[0];
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
