/*
 * Builds and posts the ongoing weather notification from a seven-entry value list.
 * createNotification reads the font colour index from Flutter's shared preferences, creates the
 * channel on API 26 and up, and fills a custom RemoteViews from the list or with placeholders when
 * the list isn't complete. The manager, builder and views are kept in static fields, so
 * closeNotification can cancel the notification posted last. The same notification id is used for
 * notify and cancel.
 */
package com.lanteto.icalendar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import es.antonborri.home_widget.HomeWidgetLaunchIntent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherNotification {
    /**
     * These three statics are replaced on every createNotification call; closeNotification does
     * nothing until one call has set notificationManager.
     */
    static NotificationCompat.Builder notificationBuilder;
    static RemoteViews remoteViews;
    static NotificationManager notificationManager;

    /**
     * Background shape for the quality badge, keyed by the raw quality string; two keys use
     * excellent_shape and four use today_shape, and other strings have no entry.
     */
    static final Map<String, Integer> qualityBackgrounds = new HashMap<String, Integer>() {{
        put("优质", R.drawable.excellent_shape);
        put("良好", R.drawable.excellent_shape);
        put("轻度污染", R.drawable.today_shape);
        put("中度污染", R.drawable.today_shape);
        put("重度污染", R.drawable.today_shape);
        put("严重污染", R.drawable.today_shape);
    }};

    public static void closeNotification() {
        if (notificationManager != null) {
            // Same id as the notify call in createNotification and as startForeground in the
            // service, so it cancels that notification.
            notificationManager.cancel(2323226);
        }
    }

    public static Notification createNotification(List<Object> list, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        // Flutter's shared_preferences stores ints as longs under a "flutter." prefix, so the
        // value is read as a long and cast; 0 is used when unset.
        int fontIndex = (int) sharedPreferences.getLong("flutter.font_index", 0);
        remoteViews = new RemoteViews(context.getPackageName(),R.layout.weather_layout);
        String channelId = "weather_channel";
        notificationBuilder = new NotificationCompat.Builder(context, channelId);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26; creating one with an existing id again is allowed
            // and keeps the channel.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, "天气", NotificationManager.IMPORTANCE_LOW));
        }
        // Placeholder content until all seven weather values are available
        if (list.size() != 7) {
            remoteViews.setImageViewResource(R.id.iv_weather_icon, R.drawable.day00);
            remoteViews.setTextViewText(R.id.tv_now_temp,"00°");
            remoteViews.setTextColor(R.id.tv_now_temp,MainActivity.color.get(fontIndex));
            remoteViews.setTextViewText(R.id.tv_today_temp,"00°/00°");
            remoteViews.setTextColor(R.id.tv_today_temp,MainActivity.color.get(fontIndex));
            remoteViews.setTextViewText(R.id.tv_weather,"未知");
            remoteViews.setTextColor(R.id.tv_weather,MainActivity.color.get(fontIndex));
            remoteViews.setTextViewText(R.id.tv_weather_quality,"未知");
            remoteViews.setInt(R.id.tv_weather_quality, "setBackgroundResource", qualityBackgrounds.get("良好"));
            remoteViews.setTextViewText(R.id.tv_city,"未知位置");
            remoteViews.setTextColor(R.id.tv_city,MainActivity.color.get(fontIndex));
        } else {
            // Entry 0 holds sunBeginEnd; it is split on "|" and both halves go through
            // timeToSecond to pick the day or night icons.
            boolean isDay = MainActivity.nightOrDay(MainActivity.timeToSecond(list.get(0).toString().split("\\|")[0]), MainActivity.timeToSecond(list.get(0).toString().split("\\|")[1]));
            // A code the icon maps lack shows the NA icon, as an empty code does.
            if (isDay) {
                remoteViews.setImageViewResource(R.id.iv_weather_icon, MainActivity.dayWeatherIcon.getOrDefault(!list.get(1).toString().equals("") ? list.get(1).toString() : "NA", R.drawable.day_na));
            } else {
                remoteViews.setImageViewResource(R.id.iv_weather_icon, MainActivity.nightWeatherIcon.getOrDefault(!list.get(1).toString().equals("") ? list.get(1).toString() : "NA", R.drawable.night_na));
            }
            remoteViews.setTextViewText(R.id.tv_now_temp, list.get(2).toString());
            remoteViews.setTextColor(R.id.tv_now_temp,MainActivity.color.get(fontIndex));
            remoteViews.setTextViewText(R.id.tv_today_temp, list.get(3).toString());
            remoteViews.setTextColor(R.id.tv_today_temp,MainActivity.color.get(fontIndex));
            remoteViews.setTextViewText(R.id.tv_weather, list.get(4).toString());
            remoteViews.setTextColor(R.id.tv_weather,MainActivity.color.get(fontIndex));
            // The text is the label MainActivity.quality gives for entry 5, while the background
            // is looked up by the raw string of the same entry.
            remoteViews.setTextViewText(R.id.tv_weather_quality, MainActivity.quality.get(list.get(5)));
            remoteViews.setInt(R.id.tv_weather_quality, "setBackgroundResource", qualityBackgrounds.get(list.get(5).toString()));
            remoteViews.setTextViewText(R.id.tv_city, list.get(6).toString());
            remoteViews.setTextColor(R.id.tv_city,MainActivity.color.get(fontIndex));
        }
        // Tapping the notification opens MainActivity with the "weather" uri.
        PendingIntent pendingIntent = HomeWidgetLaunchIntent.INSTANCE.getActivity(context, MainActivity.class, Uri.parse("weather"));
        notificationBuilder
                .setCustomContentView(remoteViews)
                .setOngoing(true)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.logo)
                .setContentIntent(pendingIntent);
        // Posts the notification under the fixed id and returns a second build of the same
        // builder, which the service hands to startForeground.
        notificationManager.notify(2323226, notificationBuilder.build());
        return notificationBuilder.build();
    }
}
