/*
 * Checks the alarm screen end to end under Robolectric. An alarm is scheduled through AlarmUtils
 * and fired through the shadow AlarmManager, and the activity is built from the intent that firing
 * started. The main test checks the shown texts, then speech, vibration and a looping ringtone,
 * and that the close button stops them. It then fires the next scheduled ring with the lock-screen
 * preference off and lets its countdown close it. The other test opens the screen with no extras
 * and with an alarm from scheduleAlarm given empty and null arguments.
 */
package me.carda.awesome_notifications.core.window;

import static me.carda.awesome_notifications.core.utils.AlarmUtilsTest.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.lanteto.icalendar.MainActivity;

import me.carda.awesome_notifications.R;
import me.carda.awesome_notifications.core.utils.AlarmUtils;
import me.carda.awesome_notifications.core.utils.AlarmUtilsTest;
import me.carda.awesome_notifications.core.utils.Work;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlarmWindowActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    /**
     * Filled by the create listener set in the main test, so the last entry is the most recently
     * created player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /** Fires the one scheduled alarm and opens the screen it starts. */
    private AlarmWindowActivity ring() {
        // Exactly one alarm may be pending, at the time AlarmUtilsTest.at(1, 7, 30) gives; both
        // tests schedule for that time.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(at(1, 7, 30).getTimeInMillis(), alarm.triggerAtTime);
        alarms.fireAlarm(alarm);
        // Firing sends the alarm's PendingIntent; the activity it started must be the alarm
        // window.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmWindowActivity.class.getName(), opened.getComponent().getClassName());
        // Built from the started intent so the screen sees the extras the alarm carried.
        return Robolectric.buildActivity(AlarmWindowActivity.class, opened).setup().get();
    }

    /** Whether the screen comes up over the lock screen or turns the screen on, by the manifest or by the code. */
    private static boolean overLockScreen(AlarmWindowActivity activity) throws Exception {
        int flags = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).flags;
        // Either manifest flag counts, since showing over the lock screen can be declared there
        // rather than set at runtime.
        boolean manifest = (flags & ActivityInfo.FLAG_SHOW_WHEN_LOCKED) != 0 || (flags & ActivityInfo.FLAG_TURN_SCREEN_ON) != 0;
        return manifest || shadowOf(activity).getShowWhenLocked() || shadowOf(activity).getTurnScreenOn();
    }

    private static String text(AlarmWindowActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firedAlarmShowsSpeaksVibratesRingsAndClosingSchedulesTheNextRing() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // A 600000 ms ringtone, so it is still playing when checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("file:///alarm.mp3")), new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AlarmUtilsTest.shiftAlarm(app, 65);
        Map<String, Work> work = AlarmUtils.getWork(app);
        AlarmUtils.setAlarm(app, AlarmUtils.getScheduleAlarm(app), AlarmUtils.getMemberEvent(app, work), work);

        // Taken just before the screen opens; the shown time and date are compared to it.
        Date now = new Date();
        AlarmWindowActivity activity = ring();
        assertEquals(AlarmUtils.timeFormat.format(now), text(activity, R.id.tv_time));
        assertEquals(new SimpleDateFormat("M月d日 EEEE", Locale.getDefault()).format(now), text(activity, R.id.tv_date_week));
        assertEquals("请留意您的早班时间\n每天进步一点，终将创造奇迹!", text(activity, R.id.tv_title));
        assertEquals("上班", text(activity, R.id.tv_content));
        // The countdown reads 01:04, and the 66 s idle later passes it, which is when the second
        // screen must have closed itself.
        assertEquals("01:04后将自动关闭闹钟", text(activity, R.id.countdown_text));
        assertTrue(shadowOf(activity).getShowWhenLocked() && shadowOf(activity).getTurnScreenOn());

        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The screen's engine waits for init; after SUCCESS, 200 ms of looper time lets its speech
        // start.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(tts.getLastSpokenText().startsWith("现在时间 "));

        Vibrator vibrator = app.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The last player created is taken as the ringtone.
        MediaPlayer ringing = players.get(players.size() - 1);
        assertTrue(ringing.isLooping());
        assertTrue(ringing.isPlaying());

        // Closing must finish the activity, release the ringtone into END and stop the vibration.
        activity.findViewById(R.id.tv_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringing).getState());
        assertFalse(shadowOf(vibrator).isVibrating());

        // The rewritten row still parses: the second ring is scheduled and its countdown closes it.
        // With the lock-screen setting off, it is not shown over the lock screen.
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().putBoolean("flutter.ring_lock_screen", false).commit();
        AlarmWindowActivity second = ring();
        // With the preference false, neither manifest flags nor runtime calls may put it over the
        // lock screen.
        assertFalse(overLockScreen(second));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(66));
        assertTrue(second.isFinishing());
        // After the countdown closes it, one alarm is pending again.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void screenWithoutDetailOrWithoutSoundStillOpensAndCloses() throws Exception {
        // No intent extras at all: the screen must still open and its button still close it.
        AlarmWindowActivity bare = Robolectric.buildActivity(AlarmWindowActivity.class).setup().get();
        bare.findViewById(R.id.tv_button).performClick();
        assertTrue(bare.isFinishing());

        Robolectric.buildActivity(MainActivity.class).setup();
        // Trailing arguments empty and null; the screen must still open and show a title without
        // the word the first test's title has.
        AlarmUtils.scheduleAlarm(app, 1, 5, at(1, 7, 30).getTime(), "起床#", "", null);
        AlarmWindowActivity silent = ring();
        assertEquals("请留意您的时间\n每天进步一点，终将创造奇迹!", text(silent, R.id.tv_title));
        silent.findViewById(R.id.tv_button).performClick();
        assertTrue(silent.isFinishing());
    }
}
