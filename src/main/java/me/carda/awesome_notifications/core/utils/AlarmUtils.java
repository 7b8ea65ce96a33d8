/*
 * Loads alarm, shift-event, work and payday rows from a local SQLite database through DBHelper,
 * works out each alarm's next trigger time, and hands that time to the awesome_notifications
 * plugin as a one-shot scheduled notification. setAlarm handles alarms tied to the shift classes
 * listed in an Alarm row's JSON work field, and setCommonAlarm handles alarms driven by a cycle
 * code. Both follow the same order for each row: cancel the notification under the row's stored
 * id, schedule a new one whose id is the trigger time divided by 10 000 ms, then write that id and
 * time back through editAlarm or editCommonAlarm so the next run can cancel it. The getters build
 * the lists and map those two methods take as input. All methods share the static plugin instance
 * and the two static SimpleDateFormat objects, and every stored time string is parsed with
 * dateFormat.
 */
package me.carda.awesome_notifications.core.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import me.carda.awesome_notifications.AwesomeNotificationsFlutterExtension;
import me.carda.awesome_notifications.AwesomeNotificationsPlugin;
import me.carda.awesome_notifications.core.AwesomeNotifications;
import me.carda.awesome_notifications.core.completion_handlers.NotificationThreadCompletionHandler;
import me.carda.awesome_notifications.core.exceptions.AwesomeNotificationsException;
import me.carda.awesome_notifications.core.logs.Logger;
import me.carda.awesome_notifications.core.models.NotificationModel;

public class AlarmUtils {
    /**
     * Full timestamp pattern used both to parse stored times and to write them back.
     * SimpleDateFormat keeps mutable state, so this shared instance must not be used from two
     * threads at once.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    /**
     * Hour-and-minute pattern in the default locale, such as 07:30.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",
            Locale.getDefault());

    /**
     * Builds the nested maps that NotificationModel.fromMap reads (content, schedule,
     * actionButtons) and creates a single non-repeating notification at scheduledTime. The
     * completion handler is empty, so the caller is not told whether creation worked.
     */
    public static void scheduleAlarm(Context context, int type, int alarmId, Date scheduledTime, String label,
                                     String audio, Object close) throws AwesomeNotificationsException {
        // The id put here is the notification id, and it is the value deleteAlarm later gets from
        // the database to cancel this notification.
        Map<String, Object> contentMap = new HashMap<String, Object>() {
            {
                put("id", alarmId);
                put("channelKey", "alarm_notif");
                put("title", "排班表");
                put("body", "闹钟响了！！！");
                put("summary", "闹钟");
                put("showWhen", true);
                put("icon", null);
                put("payload", new HashMap<String, Object>() {
                    {
                        // Payload values are strings, so ints are turned into text (type 1 becomes
                        // "1"); autoCloseSecond keeps the passed object unless it is null, which
                        // becomes an empty string.
                        put("type", type + "");
                        put("alarmId", alarmId + "");
                        put("content", label);
                        put("audio", audio);
                        put("autoCloseSecond", close == null ? "" : close);
                    }
                });
                put("largeIcon", null);
                put("bigPicture", null);
                put("customSound", null);
                put("autoDismissible", true);
                put("privacy", null);
                put("category", "Alarm");
                put("actionType", "Default");
                put("color", 4294967295L);
                put("backgroundColor", null);
                put("wakeUpScreen", true);
                put("fullScreenIntent", true);
                put("criticalAlert", true);
                put("roundedLargeIcon", false);
                put("roundedBigPicture", false);
                put("createdSource", null);
                put("createdLifeCycle", null);
                put("displayedLifeCycle", null);
                put("createdDate", null);
                put("displayedDate", null);
                put("hideLargeIconOnExpand", false);
                put("progress", null);
                put("ticker", "ticker");
                put("locked", false);
                put("notificationLayout", "Default");
                put("displayOnForeground", false);
                put("displayOnBackground", false);
            }
        };
        // The Calendar uses the default time zone, the same zone whose id goes into the schedule,
        // so the split fields describe the device's wall-clock time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(scheduledTime);
        Map<String, Object> scheduleMap = new HashMap<String, Object>() {
            {
                put("timeZone", TimeZone.getDefault().getID());
                put("allowWhileIdle", true);
                // repeats is false, so each notification fires once and the next occurrence exists
                // only after setAlarm or setCommonAlarm runs again.
                put("repeats", false);
                put("preciseAlarm", true);
                put("era", null);
                put("year", calendar.get(Calendar.YEAR));
                // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; March is 2 here and is
                // sent as 3. Milliseconds are not sent, so the trigger is truncated to the second.
                put("month", calendar.get(Calendar.MONTH) + 1);
                put("day", calendar.get(Calendar.DAY_OF_MONTH));
                put("hour", calendar.get(Calendar.HOUR_OF_DAY));
                put("minute", calendar.get(Calendar.MINUTE));
                put("second", calendar.get(Calendar.SECOND));
                put("weekday", null);
                put("weekOfMonth", null);
                put("weekOfYear", null);
            }
        };

        Map<String, Object> notificationModelJson = new HashMap<String, Object>() {
            {
                put("content", contentMap);
                put("schedule", scheduleMap);
                put("actionButtons", null);
            }
        };
        NotificationModel notificationModel = new NotificationModel()
                .fromMap(notificationModelJson);
        // Uses the static instance without a null check. setAlarm and setCommonAlarm call
        // deleteAlarm first, and deleteAlarm creates the instance when it is missing, so a direct
        // call needs that instance set beforehand.
        AwesomeNotificationsPlugin.awesomeNotifications.createNotification(
                notificationModel, new NotificationThreadCompletionHandler() {
                    @Override
                    public void handle(boolean success, AwesomeNotificationsException exception) {
                    }
                });
        // The Dart side is told only when a channel exists, with a method named updateAlarm and a
        // single true flag.
        if (AwesomeNotificationsPlugin.pluginChannel != null) {
            AwesomeNotificationsPlugin.pluginChannel.invokeMethod("updateAlarm", new HashMap<String, Object>() {
                {
                    put("updateAlarm", true);
                }
            });
        }
    }

    /**
     * Returns null instead of throwing when the text doesn't match dateFormat, so callers must
     * handle a null result.
     */
    public static Date parseToDate(String dateStr) {
        try {
            return dateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps the calendar day of dateStr and takes hour, minute, second and millisecond from
     * timeStr. Both strings are parsed with the full dateFormat, so timeStr must also be a
     * complete timestamp. For example, a dateStr at midnight and a timeStr at 07:30:00.000 on any
     * day give dateStr's day at 07:30. A parse failure returns null.
     */
    public static Calendar mergeToCalendar(String dateStr, String timeStr) {
        try {
            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(Objects.requireNonNull(dateFormat.parse(dateStr)));
            Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTime(Objects.requireNonNull(dateFormat.parse(timeStr)));
            dateCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
            dateCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
            dateCalendar.set(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));
            dateCalendar.set(Calendar.MILLISECOND, timeCalendar.get(Calendar.MILLISECOND));
            return dateCalendar;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * For each shown alarm, finds the soonest future member event whose class id is in the alarm's
     * work list, with the event's day combined with the alarm's time of day. It then cancels,
     * reschedules and stores the result, one row at a time.
     */
    public static void setAlarm(Context context, List<Alarm> scheduleAlarms,
                                List<MemberEvent> memberEvents, Map<String, Work> workMap)
            throws AwesomeNotificationsException {
        for (int scheduleAlarmIndex = 0; scheduleAlarmIndex < scheduleAlarms
                .size(); scheduleAlarmIndex++) {
            // Hidden alarms are skipped entirely: their old notification is neither cancelled nor
            // replaced, and their row is not rewritten.
            if (scheduleAlarms.get(scheduleAlarmIndex).getIsShow() == 0) {
                continue;
            }
            // The work column holds a JSON array of class ids, and Gson reads it as Long values;
            // for example "[3,7]" becomes [3, 7].
            Type type = new TypeToken<List<Long>>() {
            }.getType();
            List<Long> work = new Gson().fromJson(scheduleAlarms.get(scheduleAlarmIndex).getWork(), type);
            long soonestTime = 0;
            String workName = "";
            // Every class id is checked against every event, so the cost grows with ids times
            // events.
            for (int i = 0; i < work.size(); i++) {
                for (int j = 0; j < memberEvents.size(); j++) {
                    Calendar mergeCalendar = mergeToCalendar(
                            memberEvents.get(j).getDate(),
                            scheduleAlarms.get(scheduleAlarmIndex).getTime());
                    // Only events strictly later than the present moment count, and a null merge
                    // (unparsable date) is skipped.
                    if (memberEvents.get(j).getClassId() == work.get(i) && mergeCalendar != null
                            && mergeCalendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis() > 0) {
                        long eventTime = mergeCalendar.getTimeInMillis();
                        // soonestTime == 0 means nothing has been picked yet. After that, only an
                        // earlier future time replaces the pick, so soonestTime ends as the soonest
                        // upcoming event across all listed classes.
                        if (soonestTime == 0) {
                            soonestTime = eventTime;
                            // requireNonNull throws if the class id is missing from workMap. Lists
                            // built by getMemberEvent with the same map only hold events whose
                            // class is a key of that map, so they meet this.
                            workName = Objects.requireNonNull(workMap.get(String.valueOf(work.get(i)))).getName();
                        } else if (soonestTime > eventTime) {
                            soonestTime = eventTime;
                            workName = Objects.requireNonNull(workMap.get(String.valueOf(work.get(i)))).getName();
                        }
                    }
                }
            }

            // remove old alarm
            deleteAlarm(context, (int) scheduleAlarms.get(scheduleAlarmIndex).getAlarmId());

            // without member events, keep only the hour and minute of the alarm time
            if (memberEvents.isEmpty()) {
                // Only hour and minute carry over; the date part becomes a fixed constant and
                // seconds become zero. Because soonestTime stays 0 when memberEvents is empty,
                // editAlarm then takes its zero-time path and stores this value one day earlier.
                Date alarmTime = parseToDate(scheduleAlarms.get(scheduleAlarmIndex).getTime());
                scheduleAlarms.get(scheduleAlarmIndex).setTime(
                        dateFormat.format(new Date(1991, 1, 1, alarmTime.getHours(), alarmTime.getMinutes())));
            }

            // notification id derived from the trigger time, in units of 10 s as for common alarms
            int alarmId = (int) (soonestTime / 10000L);
            // The label and the matched work name are joined by '#'. Type 1 is passed for both
            // alarm kinds.
            scheduleAlarm(context, 1, alarmId, new Date(soonestTime),
                    scheduleAlarms.get(scheduleAlarmIndex).getLabel() + "#" + workName,
                    scheduleAlarms.get(scheduleAlarmIndex).getAudio(),
                    scheduleAlarms.get(scheduleAlarmIndex).getAutoCloseSecond());
            // Storing the new id lets the next run's deleteAlarm cancel exactly this notification.
            editAlarm(context, scheduleAlarms.get(scheduleAlarmIndex), alarmId, soonestTime);
        }
    }

    /**
     * Handles alarms whose cycle string has a code before '#' and optional arguments after it.
     * Codes starting with 1, 2, 3 and 4 are handled; any other code leaves result at 0.
     */
    public static void setCommonAlarm(Context context, List<CommonAlarm> commonAlarms, List<PayDay> payDays) {
        for (int i = 0; i < commonAlarms.size(); i++) {
            CommonAlarm commonAlarm = commonAlarms.get(i);
            if (commonAlarm.getIsShow() == 0) {
                continue;
            }
            try {
                String cycle = commonAlarm.getCycle().split("#")[0];
                Date date = dateFormat.parse(commonAlarm.getTime());
                Calendar now = Calendar.getInstance();
                // Now plus one minute is the cut-off, so a time less than a minute away is treated
                // as already past.
                now.add(Calendar.MINUTE, 1);
                Date current = now.getTime();
                long result = 0;
                Calendar theDate = Calendar.getInstance();
                theDate.setTime(date);
                // Code 1 fires once: a future time is scheduled as is; a past one hides the alarm,
                // and editCommonAlarm stores that hidden state.
                if (cycle.startsWith("1")) {
                    if (date.after(current)) {
                        result = date.getTime();
                    } else {
                        commonAlarm.setIsShow(0);
                    }
                } else if (cycle.startsWith("2")) {
                    if (!date.after(current)) {
                        theDate.add(Calendar.DAY_OF_YEAR, 1);
                        date = theDate.getTime();
                    }
                    if (date.after(current)) {
                        result = date.getTime();
                    }
                } else if (cycle.startsWith("3")) {
                    String[] split = commonAlarm.getCycle().split("#")[1].split(",");
                    List<Integer> list = new ArrayList<>();
                    for (String s : split) {
                        list.add(Integer.parseInt(s));
                    }
                    Collections.sort(list);
                    int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                    // A stored time still ahead is used unchanged; only a past one is moved.
                    if (!date.after(current)) {
                        Log.d("Alarm", "当前时间已经超过设定的时间");
                        // The list is rotated only when its smallest day is today or earlier.
                        // Otherwise it already starts with the next listed day.
                        if (list.get(0) <= dayOfWeek) {
                            int currentIndex = 0;
                            // currentIndex ends at the last listed day that is today or earlier;
                            // for [2,4,6] with today 5 it stops at index 1.
                            while (currentIndex + 1 < list.size() && list.get(currentIndex + 1) <= dayOfWeek) {
                                currentIndex++;
                            }
                            // The list is rotated so the days after today come first and the days
                            // up to today come last. For example, [2,4,6] with today 4 or 5
                            // becomes [6,2,4].
                            List<Integer> sortedDate = new ArrayList<>(list.subList(currentIndex + 1, list.size()));
                            sortedDate.addAll(list.subList(0, currentIndex + 1));
                            list = sortedDate;
                        }
                        // A single listed day equal to today moves the time one week ahead.
                        if (Arrays.asList(split).contains(String.valueOf(dayOfWeek)) && split.length == 1) {
                            Log.d("Alarm", "今天是周" + dayOfWeek);
                            theDate.add(Calendar.DAY_OF_YEAR, 7);
                            date = theDate.getTime();
                        } else {
                            // The first entry of the rotated list is the target. For example, with
                            // nearest 2 and today 6, (2 - 6 + 7) % 7 = 3 days. With [2,4] and
                            // today 4 the rotation leaves [2,4], so the offset is (2 - 4 + 7) % 7
                            // = 5. The offset is added to the stored date.
                            int nearestDay = list.get(0);
                            int daysUntilNearestDay = (nearestDay - dayOfWeek + 7) % 7;
                            Log.d("Alarm", "最接近的一天是 " + nearestDay + "，还有 " + daysUntilNearestDay + " 天");
                            theDate.add(Calendar.DAY_OF_YEAR, daysUntilNearestDay);
                            date = theDate.getTime();
                        }
                    }
                    // In the weekly case result is set on every path, even when date was not
                    // moved.
                    result = date.getTime();
                } else if (cycle.startsWith("4")) {
                    Calendar mergeCalendar = Calendar.getInstance();
                    Calendar settingCalendar = Calendar.getInstance();
                    settingCalendar.setTime(date);
                    int initHour = settingCalendar.get(Calendar.HOUR_OF_DAY);
                    int initMinute = settingCalendar.get(Calendar.MINUTE);
                    for (int j = 0; j < payDays.size(); j++) {
                        mergeCalendar.setTime(Objects
                                .requireNonNull(dateFormat.parse(payDays.get(j).getDate())));
                        mergeCalendar.set(Calendar.HOUR_OF_DAY, initHour);
                        mergeCalendar.set(Calendar.MINUTE, initMinute);
                        if (mergeCalendar.getTime().after(current)) {
                            result = mergeCalendar.getTimeInMillis();
                            break;
                        }
                    }
                    // With no future payday the alarm is hidden, and result 0 gives id 0.
                    if (result == 0) {
                        commonAlarm.setIsShow(0);
                    }
                }
                // The old notification is cancelled even when nothing new is due.
                deleteAlarm(context, (int) commonAlarm.getCommonAlarmId());
                int alarmId = (int) (result / 10000L);
                // There is no work name here, so the label gets a trailing '#' with nothing after
                // it, which keeps the same label shape as setAlarm.
                scheduleAlarm(context, 1, alarmId, new Date(result), commonAlarm.getLabel() + "#",
                        commonAlarm.getAudio(), commonAlarm.getAutoCloseSecond());
                editCommonAlarm(context, commonAlarm, alarmId, result);
            } catch (ParseException | AwesomeNotificationsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks the name up in sqlite_master and returns true when at least one table row matches. Any
     * exception is logged and reported as false, and the cursor is closed on every path.
     */
    public static boolean isTableExist(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        try {
            cursor = db.query("sqlite_master", new String[] { "name" }, "type=? and name=?",
                    new String[] { "table", tableName }, null, null, null);
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            Log.e("AlarmUtils", "isTableExist error: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Opens a new DBHelper (version 4) for each call and closes it at the end. A missing table
     * gives an empty list. An exception, such as a missing column whose getColumnIndex is -1, ends
     * the read, and the rows read before it are kept.
     */
    public static List<Alarm> getScheduleAlarm(Context context) {
        List<Alarm> list = new ArrayList<>();
        DBHelper dbHelper = new DBHelper(context, 4);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (isTableExist(db, "Alarm")) {
            try {
                String sql = "select * from Alarm";
                Cursor cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    Alarm scheduleAlarm = new Alarm();
                    scheduleAlarm.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    scheduleAlarm.setAlarmId(cursor.getLong(cursor.getColumnIndex("alarm_id")));
                    scheduleAlarm.setTime(cursor.getString(cursor.getColumnIndex("time")));
                    scheduleAlarm.setIsShow(cursor.getInt(cursor.getColumnIndex("is_show")));
                    scheduleAlarm.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                    scheduleAlarm.setWork(cursor.getString(cursor.getColumnIndex("work")));
                    scheduleAlarm.setAudio(cursor.getString(cursor.getColumnIndex("audio")));
                    scheduleAlarm.setDayIndex(cursor.getInt(cursor.getColumnIndex("dayIndex")));
                    scheduleAlarm.setAutoCloseSecond(cursor.getInt(cursor.getColumnIndex("autoCloseSecond")));
                    list.add(scheduleAlarm);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dbHelper.close();
        return list;
    }

    /**
     * Reads CommonAlarm rows the same way as getScheduleAlarm, including the cycle string that
     * setCommonAlarm splits on '#'.
     */
    public static List<CommonAlarm> getCommonScheduleAlarm(Context context) {
        List<CommonAlarm> list = new ArrayList<>();
        DBHelper dbHelper = new DBHelper(context, 4);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (isTableExist(db, "CommonAlarm")) {
            try {
                String sql = "select * from CommonAlarm";
                Cursor cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    CommonAlarm commonAlarm = new CommonAlarm();
                    commonAlarm.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    commonAlarm.setCommonAlarmId(cursor.getLong(cursor.getColumnIndex("common_alarm_id")));
                    commonAlarm.setTime(cursor.getString(cursor.getColumnIndex("time")));
                    commonAlarm.setCycle(cursor.getString(cursor.getColumnIndex("cycle")));
                    commonAlarm.setIsShow(cursor.getInt(cursor.getColumnIndex("is_show")));
                    commonAlarm.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                    commonAlarm.setAudio(cursor.getString(cursor.getColumnIndex("audio")));
                    commonAlarm.setAutoCloseSecond(cursor.getInt(cursor.getColumnIndex("autoCloseSecond")));
                    list.add(commonAlarm);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dbHelper.close();
        return list;
    }

    /**
     * Keeps only shown events whose class id is a key of workMap. setAlarm's lookup of the work
     * name depends on this filter.
     */
    public static List<MemberEvent> getMemberEvent(Context context, Map<String, Work> workMap) {
        List<MemberEvent> list = new ArrayList<>();
        DBHelper dbHelper = new DBHelper(context, 4);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (isTableExist(db, "MemberEvent")) {
            try {
                String sql = "select * from MemberEvent";
                Cursor cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    MemberEvent memberEvent = new MemberEvent();
                    memberEvent.setMid(cursor.getLong(cursor.getColumnIndex("mid")));
                    memberEvent.setClassId(cursor.getLong(cursor.getColumnIndex("class_id")));
                    memberEvent.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    memberEvent.setIsShow(cursor.getInt(cursor.getColumnIndex("is_show")));
                    if (memberEvent.getIsShow() == 1 && workMap.containsKey(String.valueOf(memberEvent.getClassId()))) {
                        list.add(memberEvent);
                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dbHelper.close();
        return list;
    }

    /**
     * Keys the map by the id as a string, matching the String.valueOf lookups in setAlarm and
     * getMemberEvent; a duplicate id keeps the last row read.
     */
    public static Map<String, Work> getWork(Context context) {
        Map<String, Work> workMap = new HashMap<>();
        DBHelper dbHelper = new DBHelper(context, 4);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (isTableExist(db, "Work")) {
            try {
                String sql = "select * from Work";
                Cursor cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    Work work = new Work();
                    work.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    work.setName(cursor.getString(cursor.getColumnIndex("name")));
                    work.setIsShow(cursor.getInt(cursor.getColumnIndex("is_show")));
                    work.setColor(cursor.getString(cursor.getColumnIndex("color")));
                    work.setCompensation(cursor.getDouble(cursor.getColumnIndex("compensation")));
                    work.setIsHourlyWage(cursor.getInt(cursor.getColumnIndex("isHourlyWage")));
                    work.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
                    work.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
                    workMap.put(String.valueOf(work.getId()), work);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dbHelper.close();
        return workMap;
    }

    /**
     * The query has no ORDER BY, so the list follows the table's row order, and that order decides
     * which payday setCommonAlarm picks first.
     */
    public static List<PayDay> getPayDays(Context context) {
        List<PayDay> list = new ArrayList<>();
        DBHelper dbHelper = new DBHelper(context, 4);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (isTableExist(db, "PayDay")) {
            try {
                String sql = "select * from PayDay";
                Cursor cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    PayDay payDay = new PayDay();
                    payDay.setMid(cursor.getLong(cursor.getColumnIndex("mid")));
                    payDay.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    list.add(payDay);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dbHelper.close();
        return list;
    }

    /**
     * Rewrites every column of the row whose id matches, not only the changed ones; if no row
     * matches, nothing changes.
     */
    public static void editAlarm(Context context, Alarm alarm, int alarmId, long time) {
        DBHelper dbHelper = new DBHelper(context, 4);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (isTableExist(db, "Alarm")) {
            try {
                ContentValues newValues = new ContentValues();
                newValues.put("id", alarm.getId());
                newValues.put("alarm_id", alarmId);
                // A time of 0 means nothing was scheduled. The stored time then moves back one
                // day, and it is kept as-is if it can't be parsed. Any other time is written in
                // dateFormat, the form every reader parses.
                if (time == 0) {
                    try {
                        Date date = dateFormat.parse(alarm.getTime());
                        Calendar theDate = Calendar.getInstance();
                        theDate.setTime(date);
                        theDate.add(Calendar.DAY_OF_YEAR, -1);
                        newValues.put("time", dateFormat.format(theDate.getTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        newValues.put("time", alarm.getTime());
                    }
                } else {
                    newValues.put("time", dateFormat.format(new Date(time)));
                }
                newValues.put("work", alarm.getWork());
                newValues.put("is_show", alarm.getIsShow());
                newValues.put("label", alarm.getLabel());
                newValues.put("dayIndex", alarm.getDayIndex());
                newValues.put("audio", alarm.getAudio());
                // A zero auto-close value is stored as NULL, and any other value is stored as is.
                newValues.put("autoCloseSecond", alarm.getAutoCloseSecond() == 0 ? null : alarm.getAutoCloseSecond());
                // The id is bound as a parameter instead of being put into the SQL text.
                db.update("Alarm", newValues, "id = ?", new String[] { String.valueOf(alarm.getId()) });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dbHelper.close();
    }

    /**
     * Same rewrite as editAlarm, for the CommonAlarm table, storing the cycle in place of work and
     * dayIndex.
     */
    public static void editCommonAlarm(Context context, CommonAlarm commonAlarm, int alarmId, long time) {
        DBHelper dbHelper = new DBHelper(context, 4);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (isTableExist(db, "CommonAlarm")) {
            try {
                ContentValues newValues = new ContentValues();
                newValues.put("id", commonAlarm.getId());
                newValues.put("common_alarm_id", alarmId);
                // A time of 0 means nothing was scheduled. The stored time then moves back one
                // day, and it is kept as-is if it can't be parsed. Any other time is written in
                // dateFormat, the form every reader parses.
                if (time == 0) {
                    try {
                        Date date = dateFormat.parse(commonAlarm.getTime());
                        Calendar theDate = Calendar.getInstance();
                        theDate.setTime(date);
                        theDate.add(Calendar.DAY_OF_YEAR, -1);
                        newValues.put("time", dateFormat.format(theDate.getTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        newValues.put("time", commonAlarm.getTime());
                    }
                } else {
                    newValues.put("time", dateFormat.format(new Date(time)));
                }
                newValues.put("cycle", commonAlarm.getCycle());
                newValues.put("is_show", commonAlarm.getIsShow());
                newValues.put("label", commonAlarm.getLabel());
                newValues.put("audio", commonAlarm.getAudio());
                newValues.put("autoCloseSecond", commonAlarm.getAutoCloseSecond() == 0 ? null : commonAlarm.getAutoCloseSecond());
                db.update("CommonAlarm", newValues, "id = ?", new String[] { String.valueOf(commonAlarm.getId()) });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dbHelper.close();
    }

    /**
     * Cancels one notification by id, first creating the static plugin instance if it is missing,
     * which scheduleAlarm relies on. Plugin errors are printed and not rethrown.
     */
    public static void deleteAlarm(Context context, Integer alarmID) throws AwesomeNotificationsException {
        try {
            if (AwesomeNotificationsPlugin.awesomeNotifications == null) {
                // The Flutter extension is initialized before the AwesomeNotifications object is
                // built from the context.
                AwesomeNotificationsFlutterExtension.initialize();
                AwesomeNotificationsPlugin.awesomeNotifications = new AwesomeNotifications(
                        context);
            }
            // The result only feeds the debug log; cancelling an id that was never scheduled is
            // reported as not found.
            boolean result = AwesomeNotificationsPlugin.awesomeNotifications.cancelNotification(alarmID);
            if (AwesomeNotifications.debug) {
                Logger.d("AlarmUtil",
                        result ? ("Notification " + alarmID + " cancelled")
                                : ("Notification " + alarmID + " was not found"));
            }
            AwesomeNotificationsPlugin.awesomeNotifications.cancelNotification(alarmID);
        } catch (AwesomeNotificationsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the static instance without creating it, so it needs the instance to exist already, for
     * example from an earlier deleteAlarm call.
     */
    public static void deleteAllAlarm() throws AwesomeNotificationsException {
        AwesomeNotificationsPlugin.awesomeNotifications.cancelAllNotifications();
    }
}
