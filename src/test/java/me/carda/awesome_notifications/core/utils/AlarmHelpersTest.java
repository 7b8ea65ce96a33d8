/*
 * Covers the small alarm helpers one by one: vibration, the alarm countdown timer, token-based
 * date formatting, the lock-screen permission checks, and the map conversions of the alarm
 * records. Time-based behavior runs on Robolectric's paused main looper, which the tests advance
 * by fixed durations, and system services come from their shadows. None of the tests share state
 * except the main looper and the application.
 */
package me.carda.awesome_notifications.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlarmHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void vibrationRepeatsUntilClosedAndVibratesOnce() {
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        VibrationUtil.vibrateRepeatedly(app);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The pattern is 500 ms off and 500 ms on, and repeat index 0 restarts it from the
        // beginning, so it loops until cancelled.
        assertArrayEquals(new long[]{500, 500}, shadowOf(vibrator).getPattern());
        assertEquals(0, shadowOf(vibrator).getRepeat());
        VibrationUtil.close();
        assertTrue(shadowOf(vibrator).isCancelled());

        VibrationUtil.vibrate(app, 300);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void countdownTicksMinutesAndSecondsThenFinishesUnlessCancelled() {
        List<String> ticks = new ArrayList<>();
        boolean[] finished = {false};
        // 62 seconds counted down in 1000 ms steps; each tick reports minutes and seconds left, so
        // 62 gives 1:2, then 1:1, then 1:0.
        AlarmCountdownTimer timer = new AlarmCountdownTimer(62, 1000L, (m, s) -> ticks.add(m + ":" + s), () -> finished[0] = true);
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("1:2", "1:1", "1:0"), ticks.subList(0, 3));
        // Restarting and then cancelling means no finish callback arrives even after 70 seconds,
        // longer than the whole countdown.
        timer.start();
        timer.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertFalse(finished[0]);

        // A null tick callback is accepted; a 2-second countdown finishes within the 3 seconds
        // idled.
        new AlarmCountdownTimer(2, 1000L, null, () -> finished[0] = true).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(finished[0]);
    }

    @Test
    public void dateTokensMapToMonthMinuteWeekdayAndEscapedText() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.MARCH, 5, 7, 9, 4);
        // A backslash marks literal text. "m" gives the month unpadded (3) and "nn" gives the
        // minute padded to two digits (09).
        assertEquals("2026-3-05 07:09:04", DateUtils.formatDate(calendar.getTime(),
                Arrays.asList("yyyy", "\\-", "m", "\\-", "dd", "\\ ", "HH", "\\:", "nn", "\\:", "ss"), Locale.US));
        // "DD" and "MM" become the weekday and month names in the given locale, while "H" and "n"
        // are unpadded hour and minute; "点" passes through without a backslash.
        assertEquals("Thursday March 7点9分", DateUtils.formatDate(calendar.getTime(),
                Arrays.asList("DD", "\\ ", "MM", "\\ ", "H", "点", "n", "分"), Locale.US));
        assertEquals("7 o'clock", DateUtils.formatDate(calendar.getTime(), Arrays.asList("H", "\\ o'clock"), Locale.US));
    }

    @Test
    public void lockScreenChecksFollowTheAppOpsModes() {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(10020, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(appOps).setMode(24, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(CommonUtil.canShowLockView(app));
        assertTrue(CommonUtil.meizuCanShowLockView(app));
        // Ignoring the first op makes the general check false, while the third check reports 1.
        shadowOf(appOps).setMode(10020, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(CommonUtil.canShowLockView(app));
        assertEquals(1, CommonUtil.getVivoLockStatus(app));
    }

    @Test
    public void recordsRoundTripThroughTheirMaps() {
        CommonAlarm commonAlarm = new CommonAlarm();
        commonAlarm.setId(3);
        commonAlarm.setCycle("3#2,4");
        commonAlarm.setIsShow(1);
        // Records are compared by toString, so every field that toString prints must survive toMap
        // and fromMapObject.
        assertEquals(commonAlarm.toString(), CommonAlarm.fromMapObject(commonAlarm.toMap()).toString());

        Work work = new Work(5, 1, "早班", "#FF0000", 120.5, 1, "08:00", "16:00");
        assertEquals(work.toString(), Work.fromMapObject(work.toMap()).toString());

        Map<String, Object> row = new HashMap<>();
        row.put("id", 1);
        row.put("alarm_id", 77);
        row.put("time", "2026-03-05 07:30:00.000");
        row.put("work", "[5]");
        row.put("is_show", 1);
        row.put("label", "上班");
        row.put("dayIndex", 2);
        row.put("audio", "");
        row.put("autoCloseSecond", null);
        // An Integer alarm_id in the row comes back as a Long, and a null autoCloseSecond stays
        // null.
        Map<String, Object> map = new Alarm(row).toMap();
        assertEquals(77L, map.get("alarm_id"));
        assertEquals("[5]", map.get("work"));
        assertNull(map.get("autoCloseSecond"));
    }
}
