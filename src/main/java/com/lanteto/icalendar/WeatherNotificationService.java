/*
 * Foreground service that keeps the weather notification posted and refreshed. Creation posts the
 * notification and starts a fetch, and refreshTask repeats a status check and fetch every 30
 * minutes on the handler. Each fetch parses the response into the static seven-entry list that
 * WeatherNotification.createNotification renders, then re-posts the notification through
 * startForeground. Failed requests and parse errors recurse through the static retryCount, and
 * removing refreshTask in onDestroy stops the cycle.
 */
package com.lanteto.icalendar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherNotificationService extends Service {
    /**
     * Created on the thread running the service's construction, normally the main thread, whose
     * looper runs refreshTask.
     */
    Handler handler = new Handler();
    public static final MediaType JSON = MediaType.get("application/json");
    /**
     * Static and read by WeatherNotification.createNotification. It holds seven entries only after
     * a full successful parse. Each fetch fills it while holding its lock, so two fetches never
     * mix their entries.
     */
    public static List<Object> list = Collections.synchronizedList(new ArrayList<>());
    static OkHttpClient httpClient = new OkHttpClient();
    /**
     * Static counter of failed fetches; fetching continues only while it is 0 or 1.
     */
    static int retryCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("NotificationServiceTAG", "onCreate: 服务被创建");
        // refreshTask is posted with zero delay and also resets the counter and fetches, so
        // startup issues a second fetch right after this one.
        getCurrentWeatherData();
        handler.postDelayed(refreshTask, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further refreshes; a fetch thread already started still finishes.
        handler.removeCallbacks(refreshTask);
        Log.i("NotificationServiceTAG", "onCreate: 服务被销毁");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    // Refreshes the notification and weather data every 30 minutes
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Re-posts the notification only when it is missing from the active list.
            checkNotificationStatus(getApplicationContext());
            retryCount = 0;
            getCurrentWeatherData();
            handler.postDelayed(this,1800000);
        }
    };

    private void checkNotificationStatus(Context context) {
        if (!isNotificationActive()) {
            Notification notification = WeatherNotification.createNotification(list, context);
            startForeground(2323226, notification);
        }
    }

    private boolean isNotificationActive() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications needs API 23; below it the notification is treated as present and
        // never re-posted here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification statusBarNotification : activeNotifications) {
                if (statusBarNotification.getId() == 2323226) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public void getCurrentWeatherData() {
        // Posts the notification from the current list before the request, so the service is in
        // the foreground at once; an incomplete list shows placeholders.
        Notification notification = WeatherNotification.createNotification(list, getApplicationContext());
        startForeground(2323226, notification);
        // The counter is static and reset to 0 on success and by each refresh, so a later refresh
        // can fetch again after earlier failures.
        if (retryCount <=1) {
            // The blocking OkHttp call runs on its own thread, off the handler's looper.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> messageMap = new HashMap<>();
                    messageMap.put("cityName", null);
                    JSONObject newJsonObject = new JSONObject(messageMap);
                    RequestBody body = RequestBody.create(newJsonObject.toString(), JSON);
                    Request request = new Request.Builder().url("https:///weather.service.example/baseapi/open/app/v1/icalendar/weather/getNowWeather").post(body).build();
                    try (Response response = httpClient.newCall(request).execute()) {
                        if (response.isSuccessful()) {
                            String responseBody = response.body().string();
                            synchronized (list) {
                                // Clearing happens inside the lock, so a parse error part-way
                                // leaves fewer than seven entries and the next notification shows
                                // placeholders.
                                list.clear();
                                JSONObject backData = new JSONObject(new JSONObject(responseBody).get("data").toString());
                                JSONObject todayData = new JSONObject(backData.get("f1").toString());
                                list.add(todayData.get("sunBeginEnd"));
                                list.add(backData.get("weatherCode"));
                                list.add(backData.get("temperature") + "°");
                                // Entry 3 joins the day and night temperatures, giving "a°/b°" for
                                // values a and b.
                                list.add(todayData.get("dayAirTemperature") + "°/" + todayData.get("nightAirTemperature") + "°");
                                list.add(backData.get("weather"));
                                list.add(backData.get("quality"));
                                list.add(backData.get("cityName"));
                            }
                            // Success resets the counter, so a later failure again gets two
                            // attempts.
                            retryCount = 0;
                        } else {
                            retryCount++;
                            // Example: counter 0, a failure makes it 1 and the recursion posts and
                            // fetches again; a second failure makes it 2 and the recursion only
                            // posts.
                            getCurrentWeatherData();
                        }
                        // Re-posts after each attempt, successful or not, so the notification
                        // matches the list as it now stands.
                        startForeground(2323226, WeatherNotification.createNotification(list, getApplicationContext()));
                    } catch (IOException | JSONException e) {
                        retryCount++;
                        getCurrentWeatherData();
                        // After a failure the recursion has already posted once, and this posts
                        // again from the same list.
                        startForeground(2323226, WeatherNotification.createNotification(list, getApplicationContext()));
                    }
                }
            });
            thread.start();
        }
    }
}
