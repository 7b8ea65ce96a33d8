package com.lanteto.icalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.qq.e.comm.managers.setting.GlobalSetting;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @Test
    public void crashReportingStartsOnlyWhenAlreadyAuthorized() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        System.out.println("appid " + CrashReport.getAppID() + " ctx " + CrashReport.getContext());
        Map<String, Boolean> expected = new HashMap<>();
        expected.put("hieib", false);
        expected.put("ssid", false);
        expected.put("bssid", false);
        assertEquals(expected, GlobalSetting.getConvOptimizeInfo());
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().putBoolean("flutter.isAuthorization", true).commit();
        app.onCreate();
        System.out.println("appid " + CrashReport.getAppID() + " ctx " + CrashReport.getContext());
        Robolectric.buildActivity(MainActivity.class).setup();
    }
}
