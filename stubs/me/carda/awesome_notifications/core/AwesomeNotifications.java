// Stand-in for the awesome_notifications core: a scheduled notification becomes an exact alarm
// that, when it fires, opens the alarm screen with the notification as JSON in extra "detail".
package me.carda.awesome_notifications.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import me.carda.awesome_notifications.core.completion_handlers.NotificationThreadCompletionHandler;
import me.carda.awesome_notifications.core.exceptions.AwesomeNotificationsException;
import me.carda.awesome_notifications.core.models.NotificationModel;
import me.carda.awesome_notifications.core.window.AlarmWindowActivity;

public class AwesomeNotifications {
    public static boolean debug = false;

    private final Context context;
    private final AlarmManager alarmManager;
    private final Set<Integer> scheduledIds = new HashSet<>();

    public AwesomeNotifications(Context context) throws AwesomeNotificationsException {
        this.context = context.getApplicationContext();
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** Sets the alarm at the schedule's time; a time already past is not set. */
    public void createNotification(NotificationModel model, NotificationThreadCompletionHandler handler)
            throws AwesomeNotificationsException {
        // Every schedule field must be present here, unlike the library's calendar schedule, where
        // a missing field matches any value.
        long at = scheduleTime(model.schedule);
        if (at <= System.currentTimeMillis()) {
            handler.handle(false, new AwesomeNotificationsException("Schedule time has passed"));
            return;
        }
        Intent intent = new Intent(context, AlarmWindowActivity.class)
                .putExtra("detail", model.toJson())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at,
                pendingIntent(model.content.id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        scheduledIds.add(model.content.id);
        handler.handle(true, null);
    }

    /** True when a scheduled notification with this id was found and cancelled. */
    public boolean cancelNotification(Integer id) throws AwesomeNotificationsException {
        scheduledIds.remove(id);
        PendingIntent pendingIntent = pendingIntent(id, new Intent(context, AlarmWindowActivity.class),
                PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent == null) {
            return false;
        }
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        return true;
    }

    public void cancelAllNotifications() throws AwesomeNotificationsException {
        // Only ids scheduled through this instance are cancelled, unlike the library, which keeps
        // its schedules in storage across restarts.
        for (Integer id : new ArrayList<>(scheduledIds)) {
            cancelNotification(id);
        }
    }

    private PendingIntent pendingIntent(int id, Intent intent, int flags) {
        return PendingIntent.getActivity(context, id, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    private static long scheduleTime(Map<String, Object> schedule) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone((String) schedule.get("timeZone")));
        calendar.clear();
        calendar.set(number(schedule, "year"), number(schedule, "month") - 1, number(schedule, "day"),
                number(schedule, "hour"), number(schedule, "minute"), number(schedule, "second"));
        return calendar.getTimeInMillis();
    }

    private static int number(Map<String, Object> schedule, String key) {
        return ((Number) schedule.get(key)).intValue();
    }
}
