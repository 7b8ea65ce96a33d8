/*
 * Checks, in Robolectric, that MainApplication starts crash reporting only once the
 * "flutter.isAuthorization" preference is true. The second test checks that the launcher intent
 * opens MainActivity and that its engine answers on the location channel. It also expects the
 * notification plugin's channel to be set and "todayWeatherView" to produce a TodayWeatherView.
 */
package com.lanteto.icalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.qq.e.comm.managers.setting.GlobalSetting;
import com.tencent.bugly.crashreport.CrashReport;

import io.flutter.embedding.engine.FlutterEngine;

import me.carda.awesome_notifications.AwesomeNotificationsPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Test
    public void crashReportingStartsOnlyWhenAuthorizationWasGivenBeforeStart() {
        // Robolectric has already run onCreate once without the preference, and crash reporting
        // was not started.
        assertNull(CrashReport.getContext());
        Map<String, Boolean> fields = new HashMap<>();
        fields.put("hieib", false);
        fields.put("ssid", false);
        fields.put("bssid", false);
        // The expected map holds three keys, all false.
        assertEquals(fields, GlobalSetting.getConvOptimizeInfo());

        // commit writes synchronously, so the onCreate below reads the new value.
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().putBoolean("flutter.isAuthorization", true).commit();
        assertNull(CrashReport.getContext());
        // A second onCreate, this time with the flag set, is what starts crash reporting.
        app.onCreate();
        assertNotNull(CrashReport.getContext());
        // The test also expects this exact app id to be configured.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    }

    @Test
    public void launcherOpensMainActivityWhichJoinsTheFlutterSide() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        FlutterEngine engine = Robolectric.buildActivity(MainActivity.class, launch).setup().get().getFlutterEngine();

        // With no handler on the channel the reply would stay null; a Boolean shows the location
        // plugin answered.
        assertTrue(TestSupport.call(engine.getDartExecutor().getBinaryMessenger(), "flutter_location", "isLocationServiceEnabled", null) instanceof Boolean);
        assertNotNull(AwesomeNotificationsPlugin.pluginChannel);
        // Goes through the factory MainActivity registered, so a wrong type name or factory fails
        // here.
        assertTrue(engine.getPlatformViewsController().getRegistry().createFromDart(app, "todayWeatherView", 1, null) instanceof TodayWeatherView);
    }
}
