/*
 * Runs one Robolectric test through JUnitCore from main and exits with its outcome. The test
 * starts MainActivity from the launcher intent, places one widget of each kind, waits until the
 * server has counted its requests, then flushes the main looper and prints each widget's texts and
 * icon names.
 */
package com.lanteto.icalendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import example.weather.WeatherServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.nio.file.Path;

/**
 * Starts the app in Robolectric as Android would: MainApplication, then MainActivity from its
 * launcher intent, with the weather stand-in serving its data file on 127.0.0.1. Then it places
 * both home widgets and prints what they show. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Exit code 0 when the test passed, 1 otherwise.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Try-with-resources closes the server at the end; use points every weather HTTP client at
        // it and clears the retry counts first.
        try (WeatherServer server = TestSupport.use(new WeatherServer(Path.of("stubs/example/weather/weather.json")))) {

            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // setup() drives the activity through create, start and resume.
            Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            System.out.println("Started " + context.getClass().getSimpleName() + ", then " + activity.getLocalClassName() + " from the launcher");

            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
            int today = widgets.createWidget(TodayWeatherWidget.class, R.layout.today_weather_widget);
            int day5 = widgets.createWidget(Day5WeatherWidget.class, R.layout.day5_weather_widget);
            // Waits at most 100 × 50 ms = 5 s, and stops early once three requests have been
            // counted.
            for (int i = 0; i < 100 && server.requests.get() < 3; i++) {
                Thread.sleep(50);
            }
            // The extra 300 ms lets the worker threads post their results, and idle then runs
            // those posted tasks so the views show the final data.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Today-weather widget:");
            print(widgets.getViewFor(today), "  ");
            System.out.println("Five-day widget:");
            print(widgets.getViewFor(day5), "  ");
        }
    }

    private static void print(View view, String indent) {
        // A view without an id prints with an empty name.
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) {
            System.out.println(indent + name + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            // A result of 0 means the drawable wasn't created from a resource.
            int icon = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println(indent + name + ": [" + (icon == 0 ? "no icon" : view.getResources().getResourceEntryName(icon)) + "]");
        } else if (view instanceof ViewGroup) {
            // Groups print nothing themselves and their children keep the same indent, so the
            // output is a flat list.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
