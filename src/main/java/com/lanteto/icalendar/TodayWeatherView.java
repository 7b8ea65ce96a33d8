/*
 * Shows the current weather inside a Flutter platform view and answers Flutter method calls about
 * the home-screen weather widget. The constructor inflates the layout, opens a per-view
 * MethodChannel and starts a fetch. updateTodayWeather posts an empty-cityName JSON request on a
 * worker thread and stores the body in the static result. It retries through recursion while
 * retryCount allows, and calls updateUI after each attempt. updateUI parses result on the main
 * thread, fills the inflated layout and puts it into the container that getView returns.
 */
package com.lanteto.icalendar;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class TodayWeatherView implements PlatformView, MethodChannel.MethodCallHandler {

    /**
     * Returned by getView, so the view stays empty until updateUI adds the inflated layout on the
     * main thread.
     */
    private LinearLayout mWidgetContainer;
    private Context context;
    private MethodChannel methodChannel;
    /**
     * Static, so every view shares it, and it changes only on a successful response; a new view's
     * first updateUI can already show a body fetched for an earlier view.
     */
    private static String result = "";
    public static final MediaType JSON = MediaType.get("application/json");
    static OkHttpClient httpClient = new OkHttpClient();
    /**
     * Counted per view, so failures in one view don't block the fetches of views created later.
     */
    int retryCount = 0;

    public TodayWeatherView(Context context, BinaryMessenger messenger, int id, Map<String, Object> params){
        this.context = context;
        mWidgetContainer = new LinearLayout(context);
        View weatherView = View.inflate(context, R.layout.today_weather_widget, null);
        // The channel name includes the view id, so each embedded view gets its own channel and
        // handler.
        methodChannel = new MethodChannel(messenger,"app_widget"+id);
        methodChannel.setMethodCallHandler(this);
        // Runs before any method call can arrive; its last step queues updateUI at once, so the
        // layout appears even before the response.
        updateTodayWeather(weatherView);
    }

    @Override
    public View getView() {
        return mWidgetContainer;
    }

    @Override
    public void dispose() {
        // Only detaches the handler; a fetch thread already started keeps running and can still
        // post updateUI.
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        ComponentName componentName = new ComponentName(context,TodayWeatherWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Pin requests exist only from API 26 and on launchers that report support; otherwise the
        // caller gets the unsupported message instead of an attempt.
        if (call.method.equals("add_app_widget")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appWidgetManager.isRequestPinAppWidgetSupported()) {
            // Any ShortcutPermission.check value other than 0 skips the request and replies "-1",
            // so the caller can tell that case apart from the message replies.
            if (ShortcutPermission.check(context) == 0) {
                boolean success = appWidgetManager.requestPinAppWidget(componentName,null,null);
                if (success) {
                    result.success("添加成功");
                } else {
                    result.success("添加失败，请手动添加");
                }
            } else {
                result.success("-1");
            }
        } else {
            result.success("该手机不支持快捷添加小组件");
        }
    } else if (call.method.equals("exist_app_widget")) {
        int[] ids = appWidgetManager.getAppWidgetIds(componentName);
        // True when at least one instance of TodayWeatherWidget is already placed.
        result.success(ids.length > 0);
    } else if (call.method.equals("shortcut_app_widget")) {
        // Same condition as the pin branch above, returned as a boolean without requesting
        // anything.
        result.success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appWidgetManager.isRequestPinAppWidgetSupported());
    } else {
            result.notImplemented();
        }
    }


    public void updateUI(View weatherView){
        // Callers run on the fetch thread, and views may only be touched on the main thread, so
        // all parsing and view work is posted there.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            try {
                if (result!=null && !result.equals("")) {
                    // The body nests the current values under "data" and today's forecast under
                    // data.f1; a missing key throws and is caught below.
                    JSONObject backData = new JSONObject(new JSONObject(result).get("data").toString());
                    JSONObject todayData = new JSONObject(backData.get("f1").toString());
                    String sunBeginEnd = todayData.get("sunBeginEnd").toString();
                    // sunBeginEnd is split on "|" into a begin and an end time, each turned into
                    // seconds by MainActivity.timeToSecond, and nightOrDay picks the icon set.
                    boolean isDay = MainActivity.nightOrDay(MainActivity.timeToSecond(sunBeginEnd.split("\\|")[0]), MainActivity.timeToSecond(sunBeginEnd.split("\\|")[1]));
                    // An empty weatherCode looks up "NA". A code missing from the map returns
                    // null, the unboxing throws, and the catch leaves the remaining fields as they
                    // were.
                    if (isDay) {
                        ((ImageView) weatherView.findViewById(R.id.today_weather_icon)).setImageResource(MainActivity.dayWeatherIcon.get(!backData.get("weatherCode").toString().equals("") ? backData.get("weatherCode") : "NA"));
                    } else {
                        ((ImageView) weatherView.findViewById(R.id.today_weather_icon)).setImageResource(MainActivity.nightWeatherIcon.get(!backData.get("weatherCode").toString().equals("") ? backData.get("weatherCode") : "NA"));
                    }
                    ((TextView) weatherView.findViewById(R.id.today_weather_location_city)).setText(backData.get("cityName").toString());
                    ((TextView) weatherView.findViewById(R.id.today_weather_temp)).setText(backData.get("temperature") + "°");
                    ((TextView) weatherView.findViewById(R.id.today_weather_weather)).setText(backData.get("weather").toString());
                    ((TextView) weatherView.findViewById(R.id.today_weather_wind_aqi)).setText(backData.get("windDirection").toString() + backData.get("windPower") + " | " + backData.get("aqi") + MainActivity.quality.get(backData.get("quality")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The same weatherView is added again after every attempt, and a view that already has
            // a parent can't be added; removing it first avoids that exception.
            mWidgetContainer.removeAllViews();
            mWidgetContainer.addView(weatherView);
        });
    }

    public void updateTodayWeather(View weatherView){
        // Only fetch while fewer than two failed attempts have been counted
        if (retryCount <=1) {
            try {
                // OkHttp's execute blocks, so the request runs off the main thread.
                Thread thread = new Thread(() -> {
                    Map<String, String> messageMap = new HashMap<>();
                    messageMap.put("cityName", null);
                    JSONObject newJsonObject = new JSONObject(messageMap);
                    RequestBody body = RequestBody.create(newJsonObject.toString(), JSON);
                    Request request = new Request.Builder().url("https://weather.service.example/baseapi/open/app/v1/icalendar/weather/getNowWeather").post(body).build();
                    try (Response response = httpClient.newCall(request).execute()) {
                        if (response.isSuccessful()) {
                            result = response.body().string();
                        } else {
                            // Example: a view starts at 0, a failure makes it 1 and fetches again,
                            // a second failure makes it 2 and the recursion then only calls
                            // updateUI.
                            retryCount++;
                            updateTodayWeather(weatherView);
                        }
                        // Also reached after a failed response, so the layout is redrawn from
                        // whatever result holds.
                        updateUI(weatherView);
                    } catch (IOException e) {
                        retryCount++;
                        updateTodayWeather(weatherView);
                    }
                });
                thread.start();
            }catch (Exception e) {
                e.printStackTrace();
                retryCount++;
                updateTodayWeather(weatherView);
            }
        }
        // Runs right after the thread starts, before its response, showing the layout with the
        // current result.
        updateUI(weatherView);
    }
}
