/*
 * Wraps Android's CountDownTimer to count down a number of seconds and report what remains as
 * minutes and seconds to optional listeners. Callers construct it with the listeners, then call
 * start, and may call cancel. Because start cancels any earlier timer before creating a new one,
 * each instance has at most one countdown running.
 */
package me.carda.awesome_notifications.core.utils;

import android.os.CountDownTimer;

public class AlarmCountdownTimer {

    private long totalSeconds;
    private long interval;
    private OnTickListener onTick;
    private OnFinishListener onFinish;
    private CountDownTimer timer;

    // 构造方法，传入总秒数、间隔时间和回调函数
    public AlarmCountdownTimer(long totalSeconds, long interval, OnTickListener onTick, OnFinishListener onFinish) {
        this.totalSeconds = totalSeconds;
        this.interval = interval;
        this.onTick = onTick;
        this.onFinish = onFinish;
    }

    // 启动计时器
    public void start() {
        cancel();
        // 将秒转换为毫秒，创建 CountDownTimer 实例
        timer = new CountDownTimer(totalSeconds * 1000, interval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // 将毫秒转换为分钟和秒
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;

                // 回调方法，将剩余的分钟和秒传递给调用者
                if (onTick != null) {
                    onTick.onTick(minutes, seconds);
                }
            }

            @Override
            public void onFinish() {
                // 倒计时结束的回调
                if (onFinish != null) {
                    onFinish.onFinish();
                }
            }
        }.start();
    }

    public void cancel() {
        // Before start has been called there is no timer, so this does nothing.
        if(timer != null) timer.cancel();
    }

    public interface OnTickListener {
        void onTick(int minutes, int seconds);
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
