/*
 * Exercises WeatherNotificationService from start to close. Flutter's openNotification records a
 * service start; the test then creates the service itself with that intent and holds its fetches
 * on a semaphore so the placeholders can be seen first. After that it checks the fetched weather,
 * colour and icons. Main-looper time is then moved forward in 30-minute steps to check that the
 * cancelled notification returns, that failed fetches don't stop refreshing, and that an unknown
 * code falls back to the NA icon. closeNotification then stops the service.
 */
package com.lanteto.icalendar;

import static com.lanteto.icalendar.TestSupport.await;
import static com.lanteto.icalendar.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import example.weather.WeatherServer;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class WeatherNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /**
     * 2323226 is the id the service posts under; apply inflates the notification's RemoteViews so
     * its texts can be read.
     */
    private View posted() {
        Notification notification = shadowOf(manager).getNotification(2323226);
        return notification == null ? null : notification.contentView.apply(app, null);
    }

    @Test
    public void flutterOpensTheNotificationWhichShowsPlaceholdersThenTheWeatherAndClosesIt() throws Exception {
        // The first fetches get an empty weather code, the refresh after 30 minutes a code again,
        // the next one an unknown code.
        try (WeatherServer server = TestSupport.weatherServer("00:00|24:00", "\"weatherCode\": \"01\"", "\"weatherCode\": \"\"");
             WeatherServer refreshed = TestSupport.weatherServer("00:00|24:00");
             WeatherServer unknown = TestSupport.weatherServer("00:00|24:00", "\"weatherCode\": \"01\"", "\"weatherCode\": \"99\"")) {
            // The list is static, so entries left by an earlier test are cleared first.
            WeatherNotificationService.list.clear();
            // Font index 1 maps to white in MainActivity.color, which the city colour check below
            // relies on.
            app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().putLong("flutter.font_index", 1).commit();
            BinaryMessenger messenger = Robolectric.buildActivity(MainActivity.class).setup().get()
                    .getFlutterEngine().getDartExecutor().getBinaryMessenger();
            // Robolectric only records the start, so the service is created by hand below with the
            // same intent.
            TestSupport.call(messenger, "weather_notification", "openNotification", null);
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(WeatherNotificationService.class.getName(), started.getComponent().getClassName());

            // Creating the service starts two fetches; each waits for its turn, after the placeholders are seen.
            Semaphore fetch = new Semaphore(0);
            // The semaphore starts with no permits, so every fetch blocks here until the test
            // releases one.
            WeatherNotificationService.httpClient = server.client().newBuilder().addInterceptor(chain -> {
                try {
                    fetch.acquire();
                } catch (InterruptedException e) {
                    // intercept may only throw IOException, so the interruption is wrapped in one.
                    throw new IOException(e);
                }
                return chain.proceed(chain.request());
            }).build();
            ServiceController<WeatherNotificationService> service = Robolectric.buildService(WeatherNotificationService.class, started).create();
            // Before any fetch returns, the service shows the placeholders "未知" and "00°".
            View placeholder = posted();
            assertEquals("未知", text(placeholder, R.id.tv_weather));
            assertEquals("00°", text(placeholder, R.id.tv_now_temp));
            // One permit lets exactly the first fetch through.
            fetch.release();
            await(() -> "多云".equals(text(posted(), R.id.tv_weather)));
            // A hundred permits are enough for every later fetch.
            fetch.release(100);
            await(() -> server.requests.get() == 2);
            Thread.sleep(200);
            View weather = posted();
            assertEquals("12°", text(weather, R.id.tv_now_temp));
            assertEquals("15°/6°", text(weather, R.id.tv_today_temp));
            assertEquals("优", text(weather, R.id.tv_weather_quality));
            assertEquals("杭州市", text(weather, R.id.tv_city));
            assertEquals(Color.WHITE, ((TextView) weather.findViewById(R.id.tv_city)).getCurrentTextColor());
            assertEquals(R.drawable.excellent_shape, shadowOf(weather.findViewById(R.id.tv_weather_quality).getBackground()).getCreatedFromResId());
            // The empty weather code becomes the "NA" key, which maps to day_na.
            assertEquals(R.drawable.day_na, TestSupport.icon(weather, R.id.iv_weather_icon));
            assertEquals("weather", shadowOf(shadowOf(manager).getNotification(2323226).contentIntent).getSavedIntent().getDataString());

            // The notification is removed so the check below can show that the next refresh posts
            // it again.
            manager.cancel(2323226);
            assertNull(posted());
            WeatherNotificationService.httpClient = refreshed.client();
            // Moving the main looper on 30 minutes runs the next refresh, now against a server
            // whose code "01" gives day01.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
            assertNotNull(posted());
            await(() -> TestSupport.icon(posted(), R.id.iv_weather_icon) == R.drawable.day01);
            assertEquals(R.drawable.day01, TestSupport.icon(posted(), R.id.iv_weather_icon));
            // Two failed fetches don't stop the next refresh, and a code without an icon of its own
            // shows the NA icon.
            try (WeatherServer failing = new WeatherServer(Path.of("target/no-such-weather.json"))) {
                WeatherNotificationService.httpClient = failing.client();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
                // The failing server counts two requests and no more.
                await(() -> failing.requests.get() == 2);
            }
            WeatherNotificationService.httpClient = unknown.client();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
            // Code "99" has no entry in MainActivity.dayWeatherIcon, and the test expects day_na.
            await(() -> unknown.requests.get() == 1 && TestSupport.icon(posted(), R.id.iv_weather_icon) == R.drawable.day_na);
            assertEquals(R.drawable.day_na, TestSupport.icon(posted(), R.id.iv_weather_icon));

            TestSupport.call(messenger, "weather_notification", "closeNotification", null);
            // closeNotification must have asked for the service to stop.
            assertEquals(WeatherNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            // destroy runs the service's teardown, after which no notification is left.
            service.destroy();
            assertNull(posted());
        }
    }
}
