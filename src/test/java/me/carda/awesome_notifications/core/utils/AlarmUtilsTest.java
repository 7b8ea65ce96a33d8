/*
 * Checks how alarm rows stored in the app's SQLite database become AlarmManager alarms. Helpers
 * write rows through DBHelper, build calendar times relative to today, and read back the times and
 * rows that the scheduling code rewrites. Shift alarms are matched to visible shift days of their
 * work class; common alarms follow once, daily, weekday and pay-day cycles. Scheduling also stores
 * the new alarm id and time back into the row, derived as the trigger time divided by 10,000 ms,
 * and notifies Dart over the awesomeNotifications channel, so the activity is set up first to
 * attach that channel.
 */
package me.carda.awesome_notifications.core.utils;

import static me.carda.awesome_notifications.core.utils.AlarmUtils.dateFormat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanteto.icalendar.MainActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import me.carda.awesome_notifications.AwesomeNotificationsPlugin;
import me.carda.awesome_notifications.core.models.NotificationModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlarmUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    private BinaryMessenger messenger;

    @Before
    public void openFlutterScreen() {
        messenger = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /** Puts a row into the alarm database; the values follow their column names. */
    public static void insert(Context context, String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            if (value instanceof Integer) {
                values.put((String) columnsAndValues[i], (Integer) value);
            } else {
                values.put((String) columnsAndValues[i], (String) value);
            }
        }
        // Opens the database at version 4 each time; the tables must already exist under that
        // schema.
        new DBHelper(context, 4).getWritableDatabase().insert(table, null, values);
    }

    /** Today at the given time, moved by days. */
    public static Calendar at(int days, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** A shift alarm at 07:30 for work class 5 ("早班"), with shifts tomorrow and the day after. */
    public static void shiftAlarm(Context context, int autoCloseSecond) {
        insert(context, "Work", "id", 5, "name", "早班", "is_show", 1, "color", "#FF0000");
        insert(context, "MemberEvent", "mid", 1, "class_id", 5, "date", dateFormat.format(at(2, 0, 0).getTime()), "is_show", 1);
        insert(context, "MemberEvent", "mid", 2, "class_id", 5, "date", dateFormat.format(at(1, 0, 0).getTime()), "is_show", 1);
        insert(context, "MemberEvent", "mid", 3, "class_id", 5, "date", dateFormat.format(at(0, 0, 0).getTime()), "is_show", 0);
        insert(context, "MemberEvent", "mid", 4, "class_id", 9, "date", dateFormat.format(at(0, 0, 0).getTime()), "is_show", 1);
        insert(context, "Alarm", "id", 1, "alarm_id", 777, "time", dateFormat.format(at(-30, 7, 30).getTime()), "work", "[5]",
                "is_show", 1, "label", "上班", "dayIndex", 0, "audio", "{\"uri\":\"file:///alarm.mp3\"}", "autoCloseSecond", autoCloseSecond);
    }

    private List<Long> scheduledTimes() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            times.add(alarm.triggerAtTime);
        }
        return times;
    }

    /**
     * Reads the first row's first three columns as strings; the query must match at least one row.
     */
    private String[] row(String sql) {
        Cursor cursor = new DBHelper(app, 4).getReadableDatabase().rawQuery(sql, null);
        cursor.moveToFirst();
        String[] row = {cursor.getString(0), cursor.getString(1), cursor.getString(2)};
        cursor.close();
        return row;
    }

    @Test
    public void shiftAlarmSchedulesTheSoonestShiftOfItsWorkAndRewritesTheRow() {
        shiftAlarm(app, 60);
        long expected = at(1, 7, 30).getTimeInMillis();
        // A second alarm a minute away, within the same 10,000 s.
        long next = expected % 10_000_000L + 60_000L < 10_000_000L ? expected + 60_000L : expected - 60_000L;
        insert(app, "Alarm", "id", 2, "alarm_id", 0, "time", dateFormat.format(next), "work", "[5]",
                "is_show", 1, "label", "加班", "dayIndex", 0, "audio", "", "autoCloseSecond", 0);
        // An old schedule for alarm 777; after setAlarm only the two new times remain.
        AlarmUtils.scheduleAlarm(app, 1, 777, at(3, 8, 0).getTime(), "old", "", null);
        assertEquals(1, alarms.getScheduledAlarms().size());

        Map<String, Work> work = AlarmUtils.getWork(app);
        AlarmUtils.setAlarm(app, AlarmUtils.getScheduleAlarm(app), AlarmUtils.getMemberEvent(app, work), work);

        // Times are sorted because the second alarm may fall before or after the first.
        assertEquals(List.of(Math.min(expected, next), Math.max(expected, next)), scheduledTimes().stream().sorted().toList());
        ShadowAlarmManager.ScheduledAlarm first = alarms.getScheduledAlarms().stream().filter(alarm -> alarm.triggerAtTime == expected).findFirst().get();
        String detail = shadowOf(first.operation).getSavedIntent().getStringExtra("detail");
        Map<String, String> payload = new NotificationModel().fromJson(detail).content.payload;
        // The content joins the alarm label and the work name with "#".
        assertEquals("上班#早班", payload.get("content"));
        assertEquals("60", payload.get("autoCloseSecond"));
        String[] row = row("select alarm_id, time, label from Alarm where id = 1");
        // The stored id is the trigger time in ms divided by 10,000 and narrowed to int.
        assertEquals(String.valueOf((int) (expected / 10000L)), row[0]);
        assertEquals(dateFormat.format(expected), row[1]);
        List<MethodCall> toDart = messenger.receivedByDart("awesomeNotifications");
        // The latest message sent to Dart on this channel tells it the alarm row changed.
        assertEquals("updateAlarm", toDart.get(toDart.size() - 1).method);
    }

    @Test
    public void shiftAlarmWithoutShiftsKeepsOnlyItsTimeOfDayAndSchedulesNothing() {
        insert(app, "Alarm", "id", 1, "alarm_id", 0, "time", dateFormat.format(at(-30, 6, 45).getTime()), "work", "[5]",
                "is_show", 1, "label", "上班", "dayIndex", 0, "audio", "", "autoCloseSecond", 0);
        // An empty member-event list means no shift matches, so nothing is scheduled.
        AlarmUtils.setAlarm(app, AlarmUtils.getScheduleAlarm(app), new ArrayList<>(), AlarmUtils.getWork(app));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // time is the first selected column here.
        String time = row("select time, alarm_id, label from Alarm")[0];
        Calendar stored = Calendar.getInstance();
        stored.setTime(AlarmUtils.parseToDate(time));
        assertEquals(6, stored.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, stored.get(Calendar.MINUTE));
    }

    @Test
    public void commonAlarmsScheduleOnceDailyWeekdaysAndPayDays() {
        // DAY_OF_WEEK runs 1 (Sunday) to 7. Each sum below wraps within that range: with today =
        // 7, inTwoDays is (7 + 1) % 7 + 1 = 2, yesterday is (7 + 5) % 7 + 1 = 6, and tomorrow is 7
        // % 7 + 1 = 1.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int inTwoDays = (today + 1) % 7 + 1;
        int yesterday = (today + 5) % 7 + 1;
        int tomorrow = today % 7 + 1;
        Calendar now = Calendar.getInstance();
        now.set(Calendar.MILLISECOND, 0);
        Calendar twoHoursAgo = (Calendar) now.clone();
        twoHoursAgo.add(Calendar.HOUR_OF_DAY, -2);
        Calendar yesterdayInTwoHours = (Calendar) now.clone();
        // Yesterday's date at two hours from now, so the daily alarm's next run is later today.
        yesterdayInTwoHours.add(Calendar.HOUR_OF_DAY, 2 - 24);
        insert(app, "CommonAlarm", "id", 1, "common_alarm_id", 0, "time", dateFormat.format(at(1, 8, 0).getTime()), "cycle", "1", "is_show", 1, "label", "once");
        insert(app, "CommonAlarm", "id", 2, "common_alarm_id", 0, "time", dateFormat.format(yesterdayInTwoHours.getTime()), "cycle", "2", "is_show", 1, "label", "daily");
        // Today is listed, but its time passed two hours ago, so the next run is two days ahead.
        insert(app, "CommonAlarm", "id", 3, "common_alarm_id", 0, "time", dateFormat.format(twoHoursAgo.getTime()), "cycle", "3#" + today + "," + inTwoDays, "is_show", 1, "label", "weekdays");
        // A pay-day alarm takes its time of day and fires on the next pay day still ahead: the one
        // three days out, since the other is yesterday.
        insert(app, "CommonAlarm", "id", 4, "common_alarm_id", 0, "time", dateFormat.format(at(-40, 9, 15).getTime()), "cycle", "4", "is_show", 1, "label", "pay");
        insert(app, "CommonAlarm", "id", 6, "common_alarm_id", 0, "time", dateFormat.format(twoHoursAgo.getTime()), "cycle", "3#" + yesterday + "," + tomorrow, "is_show", 1, "label", "next weekday");
        // A one-time alarm already in the past; it must not be scheduled.
        insert(app, "CommonAlarm", "id", 5, "common_alarm_id", 0, "time", dateFormat.format(at(-1, 8, 0).getTime()), "cycle", "1", "is_show", 1, "label", "past");
        insert(app, "PayDay", "mid", 1, "date", dateFormat.format(at(-1, 0, 0).getTime()));
        insert(app, "PayDay", "mid", 2, "date", dateFormat.format(at(3, 0, 0).getTime()));

        AlarmUtils.setCommonAlarm(app, AlarmUtils.getCommonScheduleAlarm(app), AlarmUtils.getPayDays(app));

        Calendar weekdays = (Calendar) twoHoursAgo.clone();
        weekdays.add(Calendar.DAY_OF_YEAR, 2);
        Calendar nextWeekday = (Calendar) twoHoursAgo.clone();
        nextWeekday.add(Calendar.DAY_OF_YEAR, 1);
        // Expected in row order: once tomorrow at 08:00, daily in two hours, the weekday alarm in
        // two days, the pay day at 09:15, and the next-weekday alarm tomorrow.
        List<Long> expected = List.of(at(1, 8, 0).getTimeInMillis(), now.getTimeInMillis() + 2 * 3600 * 1000L,
                weekdays.getTimeInMillis(), at(3, 9, 15).getTimeInMillis(), nextWeekday.getTimeInMillis());
        assertEquals(expected.stream().sorted().toList(), scheduledTimes().stream().sorted().toList());
        String[] daily = row("select common_alarm_id, time, is_show from CommonAlarm where id = 2");
        assertEquals(String.valueOf((int) (expected.get(1) / 10000L)), daily[0]);
        assertEquals(dateFormat.format(expected.get(1)), daily[1]);
        String[] past = row("select common_alarm_id, time, is_show from CommonAlarm where id = 5");
        // The past one-time alarm is switched off (is_show "0") instead of being scheduled.
        assertEquals("0", past[2]);
        assertEquals(dateFormat.format(at(-2, 8, 0).getTime()), past[1]);

        // Deleting by the id derived from the first trigger time removes only that alarm, leaving
        // 4.
        AlarmUtils.deleteAlarm(app, (int) (expected.get(0) / 10000L));
        assertEquals(4, alarms.getScheduledAlarms().size());
        assertFalse(AwesomeNotificationsPlugin.awesomeNotifications.cancelNotification((int) (expected.get(0) / 10000L)));
        // Clears every remaining scheduled alarm.
        AlarmUtils.deleteAllAlarm();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
