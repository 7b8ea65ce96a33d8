/*
 * Creates "todayWeatherView" platform views through a fresh MainActivity engine and calls each
 * view's "app_widget" channel. The first test checks that a view whose fetches fail stops after
 * two requests, and that a later view still needs only one request to show city, temperature,
 * weather, wind and AQI. The second test walks through the widget methods: whether a widget
 * exists, whether pinning is supported, adding one, and the missing-permission case.
 */
package com.lanteto.icalendar;

import static com.lanteto.icalendar.TestSupport.await;
import static com.lanteto.icalendar.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Process;
import android.view.View;

import example.weather.WeatherServer;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class TodayWeatherViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FlutterEngine engine;

    @Before
    public void openFlutterScreen() {
        // Each test gets a new activity and engine.
        engine = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();
    }

    private PlatformView createView(int id) {
        return engine.getPlatformViewsController().getRegistry().createFromDart(app, "todayWeatherView", id, new HashMap<>());
    }

    private Object call(int id, String method) {
        // Each view's channel name ends in its view id, so view 3 answers on "app_widget3".
        return TestSupport.call(engine.getDartExecutor().getBinaryMessenger(), "app_widget" + id, method, null);
    }

    @Test
    public void platformViewShowsTodaysWeatherAfterAnEarlierViewsFailedTries() throws Exception {
        // The data file doesn't exist, so every request fails.
        try (WeatherServer failing = TestSupport.use(new WeatherServer(Path.of("target/no-such-weather.json")))) {
            createView(6);
            // The 200 ms sleep and the repeated check show that view 6 stops at two requests.
            await(() -> failing.requests.get() == 2);
            Thread.sleep(200);
            assertEquals(2, failing.requests.get());
        }
        // "00:00|24:00" makes every time count as day, so the day icon is expected.
        try (WeatherServer server = TestSupport.weatherServer("00:00|24:00")) {
            View view = createView(7).getView();
            // Exactly one request shows that the earlier view's failures don't cost this view
            // extra tries.
            await(() -> server.requests.get() == 1 && text(view, R.id.today_weather_wind_aqi).length() > 0);
            assertEquals(1, server.requests.get());
            assertEquals("杭州市", text(view, R.id.today_weather_location_city));
            assertEquals("12°", text(view, R.id.today_weather_temp));
            assertEquals("多云", text(view, R.id.today_weather_weather));
            // Wind, then the AQI followed by its short quality text in the form
            // MainActivity.quality gives.
            assertEquals("东北风2级 | 42优", text(view, R.id.today_weather_wind_aqi));
            // Weather code "01" maps to day01 through MainActivity.dayWeatherIcon.
            assertEquals(R.drawable.day01, TestSupport.icon(view, R.id.today_weather_icon));
        }
    }

    @Test
    public void widgetChannelAnswersPinExistAndShortcut() throws Exception {
        try (WeatherServer server = TestSupport.weatherServer("00:00|24:00")) {
            createView(3);
            AppWidgetManager manager = AppWidgetManager.getInstance(app);
            // False before any widget is placed and true after one is.
            assertEquals(false, call(3, "exist_app_widget"));
            shadowOf(manager).createWidget(TodayWeatherWidget.class, R.layout.today_weather_widget);
            assertEquals(true, call(3, "exist_app_widget"));

            // With pinning unsupported, shortcut_app_widget answers false and add_app_widget
            // answers with this message.
            shadowOf(manager).setRequestPinAppWidgetSupported(false);
            assertEquals(false, call(3, "shortcut_app_widget"));
            assertEquals("该手机不支持快捷添加小组件", call(3, "add_app_widget"));

            shadowOf(manager).setRequestPinAppWidgetSupported(true);
            assertEquals(true, call(3, "shortcut_app_widget"));
            assertEquals("添加成功", call(3, "add_app_widget"));

            // Sets the AppOps op that ShortcutPermission checks to a non-allowed mode, after which
            // add_app_widget answers "-1".
            shadowOf(app.getSystemService(AppOpsManager.class)).setMode(10017, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
            assertEquals("-1", call(3, "add_app_widget"));
            // Not handled, so the reply is notImplemented.
            assertEquals("notImplemented", call(3, "remove_app_widget"));
            // Holds the server open until the view's later request has been counted.
            await(() -> server.requests.get() > 1);
        }
    }
}
