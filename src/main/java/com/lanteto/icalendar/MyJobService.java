/*
 * Refreshes both kinds of home-screen weather widget on a schedule: scheduleJob asks for a run
 * every 30 minutes whenever any network is available. Each run clears both widget classes' retry
 * counters, calls updateWidget for every placed widget id of each class, and reports the job
 * finished before returning.
 */
package com.lanteto.icalendar;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Periodic job that refreshes every placed weather widget.
 */
public class MyJobService extends JobService {
    /**
     * Scheduling with the same id again replaces the earlier job instead of adding a second one.
     */
    static final int JOB_ID = 1001;

    public static void scheduleJob(Context context) {
        // 30 × 60 × 1000L = 1,800,000 ms; the L keeps the arithmetic in long.
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, MyJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(30 * 60 * 1000L)
                .build();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(jobInfo);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Both counters are reset before the loops, so every run starts its own tries from zero.
        TodayWeatherWidget.retryCount = 0;
        Day5WeatherWidget.retryCount = 0;
        for (int id : appWidgetManager.getAppWidgetIds(new ComponentName(this, TodayWeatherWidget.class))) {
            TodayWeatherWidget.updateWidget(this, appWidgetManager, id);
        }
        for (int id : appWidgetManager.getAppWidgetIds(new ComponentName(this, Day5WeatherWidget.class))) {
            Day5WeatherWidget.updateWidget(this, appWidgetManager, id);
        }
        // Returning false after jobFinished tells the scheduler that no work is still pending for
        // this run.
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means a run the system stops is not rescheduled.
        return false;
    }
}
