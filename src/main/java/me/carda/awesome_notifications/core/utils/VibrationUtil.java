/*
 * Starts vibration through the system Vibrator, either as an endless 500 ms on, 500 ms off pattern
 * or as a single pulse, choosing the VibrationEffect API on Android 8.0 and later and the older
 * array-based calls below it. The static vibrator field keeps the service fetched by the last
 * vibrate call, so close() can cancel it; calling close before any vibrate call does nothing.
 */
package me.carda.awesome_notifications.core.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibrationUtil {
    /**
     * Shared across all calls and overwritten on each vibrate call; close cancels through whatever
     * is stored here.
     */
    private static Vibrator vibrator;

    private static final long VIBRATION_DURATION = 500; // 震动持续时间（毫秒）

    public static void vibrateRepeatedly(Context context) {
        // 获取振动器服务

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);


        // 检查设备是否支持震动
        if (vibrator != null && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 使用 VibrationEffect 在 Android 8.0 及以上版本中震动
                VibrationEffect effect = VibrationEffect.createWaveform(new long[]{VIBRATION_DURATION, VIBRATION_DURATION}, 0);
                vibrator.vibrate(effect,new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build());
            } else {
                // 创建一个振动模式：震动持续时间，暂停时间
                long[] pattern = {0, VIBRATION_DURATION, VIBRATION_DURATION }; // 循环震动
                // 在 Android 8.0 以下版本中震动
                vibrator.vibrate(pattern, 0);
            }
        }
    }
    /**
     * Vibrates once for time milliseconds at default amplitude; it does not repeat, though close
     * can still cut it short.
     */
    public static void vibrate(Context context,int time){
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android 8.0及以上版本
                vibrator.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                // Android 8.0以下版本
                vibrator.vibrate(time);
            }
        }
    }
    /**
     * Cancels whatever vibration the last stored vibrator is running, whether it is the repeating
     * pattern or a one-shot pulse.
     */
    public static void close() {
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }
}
