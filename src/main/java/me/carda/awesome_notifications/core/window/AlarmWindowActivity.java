/*
 * Full-screen alarm screen that reads a notification passed as JSON in the "detail" extra, then
 * rings, vibrates, optionally speaks the current time and shows the alarm's time, date and label.
 * The alarm can end in three ways: the button, an optional auto-close countdown, or the activity
 * being destroyed. All three go through closeAlarm, whose isFinishing flag lets its cleanup run
 * once. That cleanup stops the sound and vibration, deletes this alarm and reschedules the stored
 * alarms.
 */
package me.carda.awesome_notifications.core.window;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import me.carda.awesome_notifications.R;
import me.carda.awesome_notifications.core.exceptions.AwesomeNotificationsException;
import me.carda.awesome_notifications.core.models.NotificationContentModel;
import me.carda.awesome_notifications.core.models.NotificationModel;
import me.carda.awesome_notifications.core.utils.Alarm;
import me.carda.awesome_notifications.core.utils.AlarmCountdownTimer;
import me.carda.awesome_notifications.core.utils.AlarmUtils;
import me.carda.awesome_notifications.core.utils.DateUtils;
import me.carda.awesome_notifications.core.utils.SharedPreferencesUtils;
import me.carda.awesome_notifications.core.utils.TTsUtils;
import me.carda.awesome_notifications.core.utils.VibrationUtil;
import me.carda.awesome_notifications.core.utils.Work;

public class AlarmWindowActivity  extends Activity  {

private MediaPlayer mediaPlayer;
private Context context;

TextView time;
TextView dateWeek;
TextView title;
TextView button;
TextView content;
TextView countdownText;
/**
 * Set on the first closeAlarm call so later calls from the countdown, button or onDestroy do
 * nothing.
 */
private boolean isFinishing = false;
private AlarmCountdownTimer countdownTimer;

/**
 * Stays null when no "detail" extra arrives, which makes closeAlarm skip deleting an alarm.
 */
private NotificationContentModel contentModel = null;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before any findViewById call below, or those lookups return null.
    setContentView(R.layout.activity_alarm_window);

    String detail = getIntent().getStringExtra("detail");

    // The application context is kept because closeAlarm still uses it for the alarm utilities
    // while the activity finishes.
    context = getApplicationContext();
    button = findViewById(R.id.tv_button);

    if (detail != null){
        TTsUtils ttsUtils = new TTsUtils(this);
        SharedPreferences sp= SharedPreferencesUtils.getSharedPreferences(this);
        // Defaults to true, so the screen shows over the lock screen unless the preference was
        // explicitly turned off.
        boolean showOverLockScreen = sp.getBoolean("flutter.ring_lock_screen",true);
        // setShowWhenLocked and setTurnScreenOn exist only from API 27, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            if (showOverLockScreen){
                setShowWhenLocked(true);
                 setTurnScreenOn(true);
            }
        }

        NotificationModel notificationModel = new NotificationModel().fromJson(detail);
        contentModel = notificationModel.content;
        Map<String, String> payload = contentModel.payload;

        time = findViewById(R.id.tv_time);
        dateWeek = findViewById(R.id.tv_date_week);
        title = findViewById(R.id.tv_title);
        content = findViewById(R.id.tv_content);
        countdownText = findViewById(R.id.countdown_text);

        // Records the ringing alarm's id as a long under this preference key, next to the other
        // "flutter." settings.
        sp.edit().putLong("flutter.alarmId",notificationModel.content.id.intValue()).apply();

        Date date = new Date();
        // Objects.equals(null, "") is false, so a payload without "timeBroadcast" still triggers
        // the spoken time; only an empty value turns it off.
        if (!Objects.equals(payload.get("timeBroadcast"),"")){
            String textReplace = "现在时间 "+ DateUtils.formatDate(new Date(), Arrays.asList(getTimePeriod(new Date()),"H","点","n","分"), Locale.getDefault())+"。";
            // Adjusts the spoken minute wording for the half hour and for minute zero before
            // speaking.
            textReplace = textReplace.replaceAll("30分","半").replaceAll("点0分","点整");
            ttsUtils.speak(
                    textReplace,AudioManager.STREAM_ALARM,1,1.0f,1.0f);
        }

        // 震动手机
        VibrationUtil.vibrateRepeatedly(context);
        // 播放铃声

        mediaPlayer = new MediaPlayer();
        try {
            Gson gson = new Gson();
            // The "audio" value must be a JSON object with a "uri" entry. Without one, or with a
            // sound that can't be played, the screen goes on without ringing.
            Map objectMap = gson.fromJson(payload.get("audio"), Map.class);
            Uri sound = Uri.parse(Objects.requireNonNull(objectMap.get("uri")).toString());
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, sound);
            mediaPlayer.setLooping(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.prepare();
            mediaPlayer.start();


        } catch (IOException | RuntimeException e) {
            Log.e("AlarmWindowActivity", "播放铃声时发生异常: " + e.getMessage());
            // Releasing and nulling here makes closeAlarm skip stop() on a player that never
            // started.
            mediaPlayer.release();
            mediaPlayer = null;
        }

        time.setText(AlarmUtils.timeFormat.format(date));
        dateWeek.setText(new SimpleDateFormat("M月d日 EEEE", Locale.getDefault()).format(date));

        int color = Color.parseColor("#FFA00A");
        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(new SpannableString("请留意您的"));
        // The content is split on '#'. For example, "Meeting#Work" gives the body "Meeting" and,
        // unless the type is "0", the label "Work".
        String[] contentParts = Objects.requireNonNull(payload.get("content")).split("#");
        String label = "闹钟";
        // Label choice: type "0" gets a fixed label, otherwise the text after the first '#' is
        // used. Content without '#' gives an empty label.
        if (!payload.isEmpty()){
            if (Objects.equals(payload.get("type"), "0")){
                label = "待办事项";
            }else if (contentParts.length > 1){
                label=contentParts[1];
            }else{
                label = "";
            }
        }
        SpannableString labelText = new SpannableString(label);
        // Only the label is coloured, so the fixed text around it keeps the layout's colour.
        labelText.setSpan(new ForegroundColorSpan(color), 0, labelText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(labelText);
        builder.append(new SpannableString("时间\n每天进步一点，终将创造奇迹!"));

        title.setText(builder);
        // An empty payload gets a fixed body text. Otherwise the body is the part before '#', or
        // empty when there is no '#'.
        content.setText(!payload.isEmpty() ? (contentParts.length > 1 ? contentParts[0] : ""):"闹钟响铃");

        if (!Objects.equals(payload.get("autoCloseSecond"), "")){
            int totalSeconds = Integer.parseInt(Objects.requireNonNull(payload.get("autoCloseSecond")));
            // A positive second count starts the countdown. Zero or a negative count hides the
            // countdown text. An empty value leaves the view as laid out.
            if (totalSeconds > 0){
                startCountdown(totalSeconds);
            }else{
                countdownText.setVisibility(View.GONE);
            }
        }

    }

    // Registered outside the detail check, so the button still closes the screen when no
    // notification was passed.
    button.setOnClickListener(v -> {
        closeAlarm();
    });

}


    private void startCountdown(int totalSeconds) {
        // The tick callback gets minutes and seconds, padded to two digits each (1 and 5 show as
        // "01:05"). The finish callback closes the alarm the same way the button does.
        countdownTimer = new AlarmCountdownTimer(totalSeconds, 1000L, (minutes, seconds) -> {
            // 更新倒计时显示
            String countdownStr = String.format("%02d:%02d后将自动关闭闹钟", minutes, seconds);
            countdownText.setText(countdownStr);
        }, () -> {
            // 倒计时结束，关闭闹钟
            closeAlarm();
        });
        countdownTimer.start();
    }

    /**
     * Order matters: sound, vibration and countdown stop first, then this alarm is deleted before
     * the stored schedules are re-registered, and finish() comes last. Checked exceptions are
     * rethrown unchecked because this method declares none.
     */
    private void closeAlarm() {
        if (!isFinishing){
            isFinishing = true;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            VibrationUtil.close();
            if (countdownTimer != null) {
                countdownTimer.cancel(); // 确保取消任何正在运行的倒计时
            }
            if (contentModel != null) {
                try {
                    AlarmUtils.deleteAlarm(context, contentModel.id);
                } catch (AwesomeNotificationsException e) {
                    throw new RuntimeException(e);
                }
            }
            if (context != null){
                List<Alarm> scheduleAlarm = AlarmUtils.getScheduleAlarm(context);
                Map<String, Work> work = AlarmUtils.getWork(context);
                try {
                    AlarmUtils.setAlarm(context, scheduleAlarm, AlarmUtils.getMemberEvent(context, work), work);
                } catch (AwesomeNotificationsException e) {
                    throw new RuntimeException(e);
                }
                try {
                    AlarmUtils.setCommonAlarm(context, AlarmUtils.getCommonScheduleAlarm(context), AlarmUtils.getPayDays(context));
                } catch (AwesomeNotificationsException e) {
                    throw new RuntimeException(e);
                }
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On a destroy started by closeAlarm's own finish(), the isFinishing flag turns this call
        // into a no-op.
        closeAlarm();
    }

    /**
     * Maps the hour of day to a period word that prefixes the spoken time: 0–5, 6–8, 9–11, exactly
     * 12, 13–16, 17–18, 19–21, and 22–23. For example, 12:40 falls in the noon bucket, while 13:05
     * falls in the afternoon bucket.
     */
    public String getTimePeriod(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        if (hour < 6) {
            return "凌晨";
        } else if (hour < 9) {
            return "早上";
        } else if (hour < 12) {
            return "上午";
        } else if (hour == 12) {
            return "中午";
        } else if (hour < 17) {
            return "下午";
        } else if (hour < 19) {
            return "傍晚";
        } else if (hour < 22) {
            return "晚上";
        } else {
            return "深夜";
        }
    }

}
