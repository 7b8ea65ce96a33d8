/*
 * Drives the home-screen weather widgets end to end against a local WeatherServer and checks what
 * each widget's remote view shows, where a click leads, and how often the server is asked. Each
 * test opens a server in try-with-resources, creates a widget through Robolectric's shadow
 * AppWidgetManager, then polls with await until the asynchronously filled view has text before
 * asserting. The failure tests read the widgets' static retryCount and the server's request
 * counter, so they depend on the order of updates. The last test sends the enable broadcast and
 * runs the scheduled job service by hand to show that one job refreshes both widget kinds.
 */
package com.lanteto.icalendar;

import static com.lanteto.icalendar.TestSupport.await;
import static com.lanteto.icalendar.TestSupport.icon;
import static com.lanteto.icalendar.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import example.weather.WeatherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetsTest {
    /**
     * One application and widget-manager shadow per test instance; every widget created in a test
     * lives in this shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Test
    public void todayWidgetShowsTheCurrentWeatherByDayAndOpensTodayWeather() throws Exception {
        // The two display tests differ only in this server argument and in whether day or night
        // icons are expected (day01 here, night01 below).
        try (WeatherServer server = TestSupport.weatherServer("00:00|24:00")) {
            int id = widgets.createWidget(TodayWeatherWidget.class, R.layout.today_weather_widget);
            // Updates fill the view off the test thread, so the test waits for the city text
            // before reading any field.
            await(() -> text(widgets.getViewFor(id), R.id.today_weather_location_city).length() > 0);
            View view = widgets.getViewFor(id);
            assertEquals("杭州市", text(view, R.id.today_weather_location_city));
            assertEquals("12°", text(view, R.id.today_weather_temp));
            assertEquals("多云", text(view, R.id.today_weather_weather));
            assertEquals("东北风2级 | 42优", text(view, R.id.today_weather_wind_aqi));
            assertEquals(R.drawable.day01, icon(view, R.id.today_weather_icon));
            // The click target keeps the same MainActivity intent whether or not data arrived; the
            // data string picks the screen.
            view.performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("todayWeather", opened.getDataString());
        }
    }

    @Test
    public void fiveDayWidgetShowsLabelsDatesNightIconsAndTemperatures() throws Exception {
        try (WeatherServer server = TestSupport.weatherServer("00:00|00:00")) {
            int id = widgets.createWidget(Day5WeatherWidget.class, R.layout.day5_weather_widget);
            // The fifth temperature is the field waited on, so every earlier field is already set
            // when the asserts run.
            await(() -> text(widgets.getViewFor(id), R.id.day5_weather_temp5).length() > 0);
            View view = widgets.getViewFor(id);
            assertEquals("杭州市", text(view, R.id.day5_weather_location_city));
            assertEquals("12°", text(view, R.id.day5_weather_weather_temp));
            assertEquals(R.drawable.night01, icon(view, R.id.day5_weather_weather_icon));
            Calendar day = Calendar.getInstance();
            SimpleDateFormat date = new SimpleDateFormat("MM/dd", Locale.getDefault());
            // Weekday names come from the China locale, so "星期四" becomes "周四" after the
            // replacement below.
            SimpleDateFormat week = new SimpleDateFormat("EEEE", Locale.CHINA);
            assertEquals("今天", text(view, R.id.day5_weather_day1));
            assertEquals(date.format(day.getTime()), text(view, R.id.day5_weather_date1));
            day.add(Calendar.DAY_OF_YEAR, 1);
            assertEquals("明天", text(view, R.id.day5_weather_day2));
            // One day was already added, so this lands four days after today, the fifth column.
            day.add(Calendar.DAY_OF_YEAR, 3);
            assertEquals(week.format(day.getTime()).replace("星期", "周"), text(view, R.id.day5_weather_day5));
            assertEquals(date.format(day.getTime()), text(view, R.id.day5_weather_date5));
            assertEquals(R.drawable.night02, icon(view, R.id.day5_weather_weather1));
            assertEquals(R.drawable.night_na, icon(view, R.id.day5_weather_weather4));
            assertEquals("15°/6°", text(view, R.id.day5_weather_temp1));
            assertEquals("9°/3°", text(view, R.id.day5_weather_temp5));
            view.performClick();
            assertEquals("day5Weather", shadowOf(app).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void fiveDayWidgetShowsPlaceholdersForDaysWithoutDate() throws Exception {
        // The extra arguments rewrite the served JSON by inserting an empty daytime before each
        // dayWeatherCode, so days without a date show "--" and "--/--" while icons still render.
        try (WeatherServer server = TestSupport.weatherServer("00:00|24:00", "{\"dayWeatherCode\"", "{\"daytime\": \"\", \"dayWeatherCode\"")) {
            int id = widgets.createWidget(Day5WeatherWidget.class, R.layout.day5_weather_widget);
            await(() -> text(widgets.getViewFor(id), R.id.day5_weather_temp5).length() > 0);
            View view = widgets.getViewFor(id);
            assertEquals("--", text(view, R.id.day5_weather_day1));
            assertEquals("--/--", text(view, R.id.day5_weather_date1));
            assertEquals("--", text(view, R.id.day5_weather_day3));
            assertEquals(R.drawable.day01, icon(view, R.id.day5_weather_weather1));
        }
    }

    @Test
    public void serverFailureKeepsTheClickIntentAndStopsAfterTwoTriesUntilTheNextUpdate() throws Exception {
        // The path names a file that does not exist, so every request fails.
        try (WeatherServer server = TestSupport.use(new WeatherServer(Path.of("target/no-such-weather.json")))) {
            int id = widgets.createWidget(TodayWeatherWidget.class, R.layout.today_weather_widget);
            await(() -> TodayWeatherWidget.retryCount >= 2);
            // Gives a third try time to happen; the counts below prove it never does.
            Thread.sleep(200);
            assertEquals(2, server.requests.get());
            assertEquals(2, TodayWeatherWidget.retryCount);
            widgets.getViewFor(id).performClick();
            assertEquals("todayWeather", shadowOf(app).getNextStartedActivity().getDataString());

            // Failed tries end one update only: the job's refresh and a new widget fetch again.
            Day5WeatherWidget.nowWeatherJson = "";
            // A new five-day widget runs its own update, which fails twice more: 2 to 4 requests.
            widgets.createWidget(Day5WeatherWidget.class, R.layout.day5_weather_widget);
            await(() -> server.requests.get() == 4);
            // The job refresh updates both existing widgets, each failing twice: 4 to 8.
            Robolectric.buildService(MyJobService.class).create().get().onStartJob(null);
            await(() -> server.requests.get() == 8);
            // Another new widget fetches again despite the earlier failures: 8 to 10.
            widgets.createWidget(Day5WeatherWidget.class, R.layout.day5_weather_widget);
            await(() -> server.requests.get() == 10);
            assertEquals(10, server.requests.get());
        }
    }

    @Test
    public void unreadableWeatherCountsAsAFailedTry() throws Exception {
        // This argument makes the served weather unreadable, and the widget treats that like a
        // failed request.
        try (WeatherServer server = TestSupport.weatherServer("06:40")) {
            widgets.createWidget(TodayWeatherWidget.class, R.layout.today_weather_widget);
            await(() -> TodayWeatherWidget.retryCount == 2);
            assertEquals(2, TodayWeatherWidget.retryCount);
        }
        // A non-empty daytime value also makes the five-day data unreadable, while the current
        // weather still parses, so the current temperature shows as "12°".
        try (WeatherServer server = TestSupport.weatherServer("00:00|24:00", "{\"dayWeatherCode\"", "{\"daytime\": \"明天\", \"dayWeatherCode\"")) {
            int id = widgets.createWidget(Day5WeatherWidget.class, R.layout.day5_weather_widget);
            await(() -> Day5WeatherWidget.retryCount == 2);
            assertEquals(2, Day5WeatherWidget.retryCount);
            // Two failed tries of the five-day widget cost 4 requests on this server.
            assertEquals(4, server.requests.get());
            assertEquals("12°", text(widgets.getViewFor(id), R.id.day5_weather_weather_temp));
        }
    }

    @Test
    public void enablingAWidgetSchedulesTheJobThatRefreshesEveryWidget() throws Exception {
        try (WeatherServer server = TestSupport.weatherServer("00:00|24:00")) {
            // The enable broadcast is what schedules the job; creating widgets alone is not
            // asserted to do so.
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(new ComponentName(app, Day5WeatherWidget.class)));
            await(() -> false);
            JobScheduler scheduler = app.getSystemService(JobScheduler.class);
            assertEquals(1, scheduler.getAllPendingJobs().size());
            JobInfo job = scheduler.getAllPendingJobs().get(0);
            assertEquals(MyJobService.class.getName(), job.getService().getClassName());
            // Exactly one periodic job backs both widget kinds.
            assertTrue(job.isPeriodic());

            int today = widgets.createWidget(TodayWeatherWidget.class, R.layout.today_weather_widget);
            int day5 = widgets.createWidget(Day5WeatherWidget.class, R.layout.day5_weather_widget);
            // The today widget takes one request and the five-day widget two, giving 3.
            await(() -> server.requests.get() == 3);
            MyJobService service = Robolectric.buildService(MyJobService.class).create().get();
            // onStartJob is called directly with no JobParameters, and it refreshes both widgets:
            // 3 more requests, 6 in all.
            service.onStartJob(null);
            await(() -> server.requests.get() == 6 && text(widgets.getViewFor(day5), R.id.day5_weather_temp1).length() > 0);
            assertEquals(6, server.requests.get());
            assertEquals("12°", text(widgets.getViewFor(today), R.id.today_weather_temp));
            assertEquals("15°/6°", text(widgets.getViewFor(day5), R.id.day5_weather_temp1));
        }
    }
}
