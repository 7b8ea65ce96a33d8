/*
 * Builds a home-screen weather widget that shows current conditions and a five-day forecast.
 * onUpdate resets the shared retry counter and calls updateWidget for each widget id. updateWidget
 * binds the click intent and pushes the layout at once. While retries allow, it also starts a
 * background thread that posts two JSON requests in turn, current weather first and then the
 * forecast, and fills the same RemoteViews from both responses. The current-weather sunrise and
 * sunset times choose between the day and night icon sets. Failures increment the static counter
 * and call updateWidget again, and the last good response bodies are kept in static strings.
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the home-widget provider base class, whose onUpdate also receives a SharedPreferences of
 * widget data; this class does not read it.
 */
public class Day5WeatherWidget extends HomeWidgetProvider {
    // Widget Day5Weather更新

    private static final String TAG = "Day5WeatherWidget";

    /**
     * Media type given to the single request body that both weather calls send.
     */
    public static final MediaType JSON = MediaType.get("application/json");
    /**
     * One client is shared by every thread and widget instance, so OkHttp can reuse its connection
     * pool across updates.
     */
    static OkHttpClient httpClient = new OkHttpClient();
    /**
     * Overwritten only by a successful response. After an unsuccessful one, the parsing below runs
     * on the previous body, and while it is still empty the whole current-weather and forecast
     * block is skipped.
     */
    static String nowWeatherJson = "";
    /**
     * Overwritten only by a successful forecast response, so an unsuccessful one leaves the
     * previous body to be parsed again; while empty, the five forecast columns are not filled.
     */
    static String forecastWeatherJson = "";

    /**
     * This counter is shared by every widget instance and every call, and set back to 0 when an
     * update starts. Once it exceeds 1, updateWidget only binds the click intent and makes no
     * request.
     */
    static int retryCount = 0;

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one: Calendar.SUNDAY is 1, so index 0 holds Sunday's
     * label and index 6 Saturday's.
     */
    private static String[] week = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Expects at least eight digits in yyyyMMdd order and reads the first eight. The month has one
     * subtracted because Calendar months start at zero, and the time of day stays at the current
     * time.
     */
    static Calendar parseDate(String date) {
        // Starting from the current instance keeps the device time zone and current time of day.
        Calendar calendar = Calendar.getInstance();
        // For example, a month substring of "03" becomes 2, which Calendar reads as March. A
        // string shorter than eight characters throws StringIndexOutOfBoundsException and
        // non-digits throw NumberFormatException; both are RuntimeExceptions, which the catches in
        // updateWidget count as failures.
        calendar.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1, Integer.parseInt(date.substring(6, 8)));
        return calendar;
    }

    /**
     * Renders one widget instance. It returns right after starting the network thread, and that
     * thread later fills and pushes this call's RemoteViews.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The thread below captures this same instance, so whatever it sets goes out with its own
        // updateAppWidget calls, not with the one at the end of this method.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.day5_weather_widget);
        // A tap on the root layout launches MainActivity with the URI "day5Weather" as its data.
        views.setOnClickPendingIntent(R.id.ll_day_5_weather, HomeWidgetLaunchIntent.INSTANCE.getActivity(context, MainActivity.class, Uri.parse("day5Weather")));

        // 失败次数不超过1时才请求更新
        if (retryCount <= 1) {
            // This catch only sees failures from creating or starting the thread. Exceptions
            // thrown inside the lambda, unreadable data included, are handled by the catches
            // within it.
            try {
                // 在后台线程中执行网络请求
                new Thread(() -> {
                    // Runs off the main thread because execute blocks until the server answers. By
                    // then updateWidget has usually returned and pushed the layout with only the
                    // click intent.
                    try {
                        Map<String, Object> paramMap = new HashMap<>();
                        paramMap.put("cityName", null);
                        // The same body is reused for the forecast request below.
                        RequestBody requestBody = RequestBody.create(new JSONObject(paramMap).toString(), JSON);

                        Request nowWeatherRequest = new Request.Builder()
                                .url("https://api.calendar-backend.example/baseapi/open/app/v1/icalendar/weather/getNowWeather").post(requestBody).build();
                        // try-with-resources closes the response even when parsing inside it
                        // throws.
                        try (Response nowWeatherResponse = httpClient.newCall(nowWeatherRequest).execute()) {
                            // 同步执行网络请求
                            if (!nowWeatherResponse.isSuccessful()) {
                                // 如果网络请求失败, 增加失败次数并重试
                                retryCount++;
                                // The retry runs on this background thread and may start another
                                // thread, while this one carries on with the cached body. From 0,
                                // a first failure makes the counter 1 and the retry still
                                // requests; a second makes it 2, and later calls only push the
                                // click intent.
                                updateWidget(context, appWidgetManager, appWidgetId);
                            } else {
                                // body().string() reads the whole body and can be consumed only
                                // once, so it is stored in the cache straight away.
                                nowWeatherJson = nowWeatherResponse.body().string();
                            }

                            // 获取当前天气字符串
                            if (nowWeatherJson != null && !nowWeatherJson.equals("")) {
                                JSONObject nowWeatherRoot = new JSONObject(nowWeatherJson);
                                // Re-parsing the toString form accepts "data" either as a nested
                                // object or as a string that holds JSON; "f1" below is read the
                                // same way.
                                JSONObject nowWeatherData = new JSONObject(nowWeatherRoot.get("data").toString());

                                String f1 = nowWeatherData.get("f1").toString();
                                JSONObject f1Json = new JSONObject(f1);
                                String sunBeginEnd = f1Json.get("sunBeginEnd").toString();
                                // sunBeginEnd holds sunrise and sunset separated by a pipe; split
                                // takes a regex, so the pipe is escaped. Without a pipe, index 1
                                // throws ArrayIndexOutOfBoundsException, which the outer catch
                                // counts as a failure.
                                String sunBegin = sunBeginEnd.split("\\|")[0];
                                String sunEnd = sunBeginEnd.split("\\|")[1];
                                // The times are converted to seconds by MainActivity; true selects
                                // the day icon set.
                                boolean nightOrDay = MainActivity.nightOrDay(MainActivity.timeToSecond(sunBegin), MainActivity.timeToSecond(sunEnd));
                                if (nightOrDay) {
                                    // An empty weatherCode is looked up as "NA" instead.
                                    views.setImageViewResource(R.id.day5_weather_weather_icon, MainActivity.dayWeatherIcon.get("".equals(nowWeatherData.get("weatherCode")) ? "NA" : nowWeatherData.get("weatherCode")));
                                } else {
                                    views.setImageViewResource(R.id.day5_weather_weather_icon, MainActivity.nightWeatherIcon.get("".equals(nowWeatherData.get("weatherCode")) ? "NA" : nowWeatherData.get("weatherCode")));
                                }
                                // get throws JSONException if a key is absent, which the outer
                                // catch counts as a failure.
                                views.setTextViewText(R.id.day5_weather_location_city, nowWeatherData.get("cityName").toString());
                                views.setTextViewText(R.id.day5_weather_weather_temp, nowWeatherData.get("temperature") + "°");

                                // 获取未来5天天气
                                Request forecastWeatherRequest = new Request.Builder()
                                        .url("https:///api.calendar-backend.example/baseapi/open/app/v1/icalendar/weather/getWeatherDay15").post(requestBody).build();
                                // Runs only after a current-weather body exists, and has its own
                                // catch, so a forecast failure still lets the current weather be
                                // pushed below.
                                try (Response forecastWeatherResponse = httpClient.newCall(forecastWeatherRequest).execute()) {
                                    if (!forecastWeatherResponse.isSuccessful()) {
                                        // 如果网络请求失败, 增加失败次数并重试
                                        retryCount++;
                                        // Same counter and retry path as the current-weather
                                        // request.
                                        updateWidget(context, appWidgetManager, appWidgetId);
                                    } else {
                                        forecastWeatherJson = forecastWeatherResponse.body().string();
                                    }

                                    // 获取未来天气字符串
                                    if (forecastWeatherJson != null && !forecastWeatherJson.equals("")) {
                                        String day1Week, day2Week, day3Week, day4Week, day5Week;
                                        String day1Date, day2Date, day3Date, day4Date, day5Date;
                                        String day1DateText, day2DateText, day3DateText, day4DateText, day5DateText;
                                        String weatherCode1, weatherCode2, weatherCode3, weatherCode4, weatherCode5;
                                        JSONArray dayList;

                                        JSONObject forecastWeatherRoot = new JSONObject(forecastWeatherJson);
                                        // Same re-parse of "data" as for the current weather.
                                        JSONObject forecastWeatherData = new JSONObject(forecastWeatherRoot.get("data").toString());
                                        // dayList must hold at least five entries. With fewer, the
                                        // get calls below throw JSONException, which the catch
                                        // around the forecast request counts as a failure, as it
                                        // does an unreadable date.
                                        dayList = forecastWeatherData.getJSONArray("dayList");
                                        // The cast throws ClassCastException if daytime is not a
                                        // string, and that is caught as a RuntimeException.
                                        day1Date = (String) ((JSONObject) dayList.get(0)).get("daytime");
                                        day2Date = (String) ((JSONObject) dayList.get(1)).get("daytime");
                                        day3Date = (String) ((JSONObject) dayList.get(2)).get("daytime");
                                        day4Date = (String) ((JSONObject) dayList.get(3)).get("daytime");
                                        day5Date = (String) ((JSONObject) dayList.get(4)).get("daytime");

                                        // The first two columns are labelled today and tomorrow by
                                        // their position alone; only columns three to five derive
                                        // a weekday from the date. For example, a date whose
                                        // DAY_OF_WEEK is 4 gives week[3].
                                        day1Week = day1Date.equals("") ? "--" : "今天";
                                        day2Week = day2Date.equals("") ? "--" : "明天";
                                        day3Week = day3Date.equals("") ? "--" : week[parseDate(day3Date).get(Calendar.DAY_OF_WEEK) - 1];
                                        day4Week = day4Date.equals("") ? "--" : week[parseDate(day4Date).get(Calendar.DAY_OF_WEEK) - 1];
                                        day5Week = day5Date.equals("") ? "--" : week[parseDate(day5Date).get(Calendar.DAY_OF_WEEK) - 1];

                                        // The date fields show the formatted date, with "--/--"
                                        // when daytime is empty.
                                        day1DateText = day1Date.equals("") ? "--/--" : MainActivity.monthDayFormat.format(parseDate(day1Date).getTime());
                                        // monthDayFormat is supplied by MainActivity, so the text
                                        // shape comes from there.
                                        day2DateText = day2Date.equals("") ? "--/--" : MainActivity.monthDayFormat.format(parseDate(day2Date).getTime());
                                        day3DateText = day3Date.equals("") ? "--/--" : MainActivity.monthDayFormat.format(parseDate(day3Date).getTime());
                                        day4DateText = day4Date.equals("") ? "--/--" : MainActivity.monthDayFormat.format(parseDate(day4Date).getTime());
                                        day5DateText = day5Date.equals("") ? "--/--" : MainActivity.monthDayFormat.format(parseDate(day5Date).getTime());

                                        views.setTextViewText(R.id.day5_weather_day1, day1Week);
                                        views.setTextViewText(R.id.day5_weather_date1, day1DateText);
                                        views.setTextViewText(R.id.day5_weather_day2, day2Week);
                                        views.setTextViewText(R.id.day5_weather_date2, day2DateText);
                                        views.setTextViewText(R.id.day5_weather_day3, day3Week);
                                        views.setTextViewText(R.id.day5_weather_date3, day3DateText);
                                        views.setTextViewText(R.id.day5_weather_day4, day4Week);
                                        views.setTextViewText(R.id.day5_weather_date4, day4DateText);
                                        views.setTextViewText(R.id.day5_weather_day5, day5Week);
                                        views.setTextViewText(R.id.day5_weather_date5, day5DateText);

                                        // Typed access to the same five entries whose dates were
                                        // read above.
                                        JSONObject day1 = dayList.getJSONObject(0);
                                        JSONObject day2 = dayList.getJSONObject(1);
                                        JSONObject day3 = dayList.getJSONObject(2);
                                        JSONObject day4 = dayList.getJSONObject(3);
                                        JSONObject day5 = dayList.getJSONObject(4);

                                        // Recomputed from the same sunrise and sunset; the result
                                        // replaces nightOrDay and decides the icon set used for
                                        // all five columns below.
                                        if (MainActivity.nightOrDay(MainActivity.timeToSecond(sunBegin), MainActivity.timeToSecond(sunEnd))) {
                                            // getString throws JSONException when the key is
                                            // absent; an empty code becomes "NA", as for the
                                            // current icon.
                                            weatherCode1 = day1.getString("dayWeatherCode").isEmpty() ? "NA" : day1.getString("dayWeatherCode");
                                            weatherCode2 = day2.getString("dayWeatherCode").isEmpty() ? "NA" : day2.getString("dayWeatherCode");
                                            weatherCode3 = day3.getString("dayWeatherCode").isEmpty() ? "NA" : day3.getString("dayWeatherCode");
                                            weatherCode4 = day4.getString("dayWeatherCode").isEmpty() ? "NA" : day4.getString("dayWeatherCode");
                                            weatherCode5 = day5.getString("dayWeatherCode").isEmpty() ? "NA" : day5.getString("dayWeatherCode");
                                            nightOrDay = true;
                                        } else {
                                            weatherCode1 = day1.getString("nightWeatherCode").isEmpty() ? "NA" : day1.getString("nightWeatherCode");
                                            weatherCode2 = day2.getString("nightWeatherCode").isEmpty() ? "NA" : day2.getString("nightWeatherCode");
                                            weatherCode3 = day3.getString("nightWeatherCode").isEmpty() ? "NA" : day3.getString("nightWeatherCode");
                                            weatherCode4 = day4.getString("nightWeatherCode").isEmpty() ? "NA" : day4.getString("nightWeatherCode");
                                            weatherCode5 = day5.getString("nightWeatherCode").isEmpty() ? "NA" : day5.getString("nightWeatherCode");
                                            nightOrDay = false;
                                        }


                                        // Every column uses the set chosen by the current time,
                                        // not by that forecast day.
                                        views.setImageViewResource(R.id.day5_weather_weather1, nightOrDay ? MainActivity.dayWeatherIcon.get(weatherCode1) : MainActivity.nightWeatherIcon.get(weatherCode1));
                                        views.setImageViewResource(R.id.day5_weather_weather2, nightOrDay ? MainActivity.dayWeatherIcon.get(weatherCode2) : MainActivity.nightWeatherIcon.get(weatherCode2));
                                        views.setImageViewResource(R.id.day5_weather_weather3, nightOrDay ? MainActivity.dayWeatherIcon.get(weatherCode3) : MainActivity.nightWeatherIcon.get(weatherCode3));
                                        views.setImageViewResource(R.id.day5_weather_weather4, nightOrDay ? MainActivity.dayWeatherIcon.get(weatherCode4) : MainActivity.nightWeatherIcon.get(weatherCode4));
                                        views.setImageViewResource(R.id.day5_weather_weather5, nightOrDay ? MainActivity.dayWeatherIcon.get(weatherCode5) : MainActivity.nightWeatherIcon.get(weatherCode5));

                                        // Each temperature reads "day°/night°"; for example,
                                        // dayAirTemperature 25 and nightAirTemperature 18 give
                                        // "25°/18°".
                                        JSONObject dayJson = (JSONObject) dayList.get(0);
                                        views.setTextViewText(R.id.day5_weather_temp1, dayJson.get("dayAirTemperature") + "°/" + dayJson.get("nightAirTemperature") + "°");
                                        dayJson = (JSONObject) dayList.get(1);
                                        views.setTextViewText(R.id.day5_weather_temp2, dayJson.get("dayAirTemperature") + "°/" + dayJson.get("nightAirTemperature") + "°");
                                        dayJson = (JSONObject) dayList.get(2);
                                        views.setTextViewText(R.id.day5_weather_temp3, dayJson.get("dayAirTemperature") + "°/" + dayJson.get("nightAirTemperature") + "°");
                                        dayJson = (JSONObject) dayList.get(3);
                                        views.setTextViewText(R.id.day5_weather_temp4, dayJson.get("dayAirTemperature") + "°/" + dayJson.get("nightAirTemperature") + "°");
                                        dayJson = (JSONObject) dayList.get(4);
                                        views.setTextViewText(R.id.day5_weather_temp5, dayJson.get("dayAirTemperature") + "°/" + dayJson.get("nightAirTemperature") + "°");

                                        // 更新UI
                                        appWidgetManager.updateAppWidget(appWidgetId, views);
                                    }
                                } catch (IOException | JSONException | RuntimeException e) {
                                    // 如果网络请求失败, 增加失败次数并重试
                                    retryCount++;
                                    // After this retry the thread still reaches the push below, so
                                    // the current-weather fields are shown even when the forecast
                                    // failed.
                                    updateWidget(context, appWidgetManager, appWidgetId);
                                }
                                // Pushes the views whether or not the forecast part succeeded,
                                // repeating the push when it did.
                                appWidgetManager.updateAppWidget(appWidgetId, views);
                            }
                        }
                    } catch (IOException | JSONException | RuntimeException e) {
                        // 如果网络请求失败, 增加失败次数并重试
                        retryCount++;
                        // Covers the current-weather request and its parsing; in that case this
                        // thread pushes nothing, and only the retry call can update the widget.
                        updateWidget(context, appWidgetManager, appWidgetId);
                    }
                }).start();
            } catch (Exception e) {
                // Reached only if creating or starting the thread fails; the retry follows the
                // same counter limit.
                retryCount++;
                updateWidget(context, appWidgetManager, appWidgetId);
                e.printStackTrace();
            }
        }
        // Pushed before the thread finishes; once retries are exhausted, this click-intent-only
        // update is the only one.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDisabled(Context context) {
        // Android calls onDisabled when the last instance of this provider is removed; here it
        // only logs.
        super.onDisabled(context);

        // 当 widget 被禁用时调用
        Log.d(TAG, "onDisabled");
    }

    @Override
    public void onEnabled(Context context) {
        // Android calls onEnabled when the first instance is added; after the base call, job
        // scheduling is handed to MyJobService.
        super.onEnabled(context);

        // 当 widget 被启用时调用
        MyJobService.scheduleJob(context);
        Log.d(TAG, "onEnabled");
    }

    /**
     * The widgetData preferences passed by the base class are not used here.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, @NonNull int[] appWidgetIds, @NonNull SharedPreferences widgetData) {
        // 当 widget 需要更新时调用
        Log.d(TAG, "onUpdate");

        // Each widget id is updated on its own, and every update may start its own thread. These
        // threads share the static cache and the retry counter, which starts again from 0.
        retryCount = 0;
        // Each id gets its own RemoteViews and, while the counter allows, its own thread.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
