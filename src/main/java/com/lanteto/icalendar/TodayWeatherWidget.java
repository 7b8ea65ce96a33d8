/*
 * Home-screen widget provider that fetches the current weather and draws it into RemoteViews. On
 * each update the static retryCount is reset and updateWidget runs once per widget id.
 * updateWidget pushes the layout with its click intent at once, then a worker thread requests the
 * weather, parses the shared static result and pushes the filled views. Failed requests and parse
 * errors recurse into updateWidget, sharing the same static counter. Enabling the first widget
 * schedules MyJobService.
 */
package com.lanteto.icalendar;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import es.antonborri.home_widget.HomeWidgetLaunchIntent;
import es.antonborri.home_widget.HomeWidgetProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TodayWeatherWidget extends HomeWidgetProvider {
    private static final String TAG = "TodayWeatherWidget";
    public static final MediaType JSON = MediaType.get("application/json");
    /**
     * One client shared by every fetch from this provider.
     */
    static OkHttpClient httpClient = new OkHttpClient();
    /**
     * Static, and set back to 0 when an update starts. After two counted failures, that update
     * fetches no more.
     */
    static int retryCount = 0;
    /**
     * Static and overwritten only by a successful response, so it carries the last body across
     * widget ids and updates.
     */
    private static String result = "";
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, @NonNull int[] appWidgetIds, @NonNull SharedPreferences prefs) {
        Log.d(TAG,"onUpdate");
        // Reset once per update, not per id, so failures counted for one widget id leave fewer
        // attempts for the ids after it.
        retryCount = 0;
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context,appWidgetManager,appWidgetId);
        }
    }

    /**
     * This RemoteViews is pushed at the end of the call and again from the worker thread once
     * filled. Each retry recurses with a new RemoteViews, giving at most two requests while
     * retryCount starts at 0. Unreadable data counts as a failure.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.today_weather_widget);
        // Each push sets this click intent, so tapping the widget opens MainActivity with the
        // "todayWeather" uri even before data arrives.
        views.setOnClickPendingIntent(R.id.ll_today_weather, HomeWidgetLaunchIntent.INSTANCE.getActivity(context, MainActivity.class, Uri.parse("todayWeather")));
        // Only fetch while fewer than two failed attempts have been counted
        if (retryCount <= 1) {
            try {
                Thread thread = new Thread(() -> {
                    Map<String, String> messageMap = new HashMap<>();
                    // The request body is built from a map whose only key is cityName, set to
                    // null.
                    messageMap.put("cityName", null);
                    JSONObject newJsonObject = new JSONObject(messageMap);
                    RequestBody body = RequestBody.create(newJsonObject.toString(), JSON);
                    Request request = new Request.Builder().url("https://weather.service.example/baseapi/open/app/v1/icalendar/weather/getNowWeather").post(body).build();
                    try (Response response = httpClient.newCall(request).execute()) {
                        if (response.isSuccessful()) {
                            result = response.body().string();
                        } else {
                            retryCount++;
                            updateWidget(context,appWidgetManager,appWidgetId);
                        }
                        // After a failed response result still holds the last successful body, so
                        // this block can push earlier data for this id.
                        if (result!=null&&!result.equals("")) {
                            JSONObject backData = new JSONObject(new JSONObject(result).get("data").toString());
                            JSONObject todayData = new JSONObject(backData.get("f1").toString());
                            String sunBeginEnd = todayData.get("sunBeginEnd").toString();
                            // sunBeginEnd is split on "|" into the begin and end times that decide
                            // whether the day or night icon map is used.
                            boolean isDay = MainActivity.nightOrDay(MainActivity.timeToSecond(sunBeginEnd.split("\\|")[0]), MainActivity.timeToSecond(sunBeginEnd.split("\\|")[1]));
                            if (isDay) {
                                views.setImageViewResource(R.id.today_weather_icon, MainActivity.dayWeatherIcon.get(!backData.get("weatherCode").toString().equals("") ? backData.get("weatherCode") : "NA"));
                            } else {
                                views.setImageViewResource(R.id.today_weather_icon, MainActivity.nightWeatherIcon.get(!backData.get("weatherCode").toString().equals("") ? backData.get("weatherCode") : "NA"));
                            }
                            views.setTextViewText(R.id.today_weather_location_city, backData.get("cityName").toString());
                            views.setTextViewText(R.id.today_weather_temp, backData.get("temperature") + "°");
                            views.setTextViewText(R.id.today_weather_weather, backData.get("weather").toString());
                            // The wind text joins direction and power, then " | ", the aqi number
                            // and the quality label looked up in MainActivity.quality.
                            views.setTextViewText(R.id.today_weather_wind_aqi, backData.get("windDirection").toString() + backData.get("windPower") + " | " + backData.get("aqi") + MainActivity.quality.get(backData.get("quality")));
                            // Pushes the filled views; the push at the end of the method has
                            // already sent the unfilled layout.
                            appWidgetManager.updateAppWidget(appWidgetId, views);
                        }
                    } catch (IOException | JSONException | RuntimeException e) {
                        retryCount++;
                        updateWidget(context,appWidgetManager,appWidgetId);
                    }
                });
                thread.start();
            } catch (Exception e) {
                e.printStackTrace();
                retryCount++;
                updateWidget(context,appWidgetManager,appWidgetId);
            }
        }
        // Runs before the worker finishes, so the widget first shows the layout and its click
        // intent without new values.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Runs when the first instance is placed, scheduling the job through
        // MyJobService.scheduleJob.
        MyJobService.scheduleJob(context);
        Log.d(TAG,"onEnabled");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Only logs; nothing is cancelled here.
        Log.d(TAG,"onDisabled");
    }
}
