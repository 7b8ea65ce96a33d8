/*
 * Sets up third-party SDKs when the application process starts. Analytics pre-initialization
 * always runs. Crash reporting depends on a boolean read from the preferences file that Flutter's
 * shared_preferences plugin writes, where keys carry a "flutter." prefix. The ad SDK's global
 * setting is applied last, whether or not authorization was granted.
 */
package com.lanteto.icalendar;

import android.app.Application;
import android.content.Context;

import com.qq.e.comm.managers.setting.GlobalSetting;
import com.tencent.bugly.crashreport.CrashReport;

import fl.umeng.UMengHelper;

import java.util.HashMap;
import java.util.Map;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UMengHelper.preInit(this,"YOUR_UMENG_APP_KEY","android");

        // Crash reporting only starts once the user has granted authorization
        if (getApplicationContext().getSharedPreferences("FlutterSharedPreferences",Context.MODE_PRIVATE).getBoolean("flutter.isAuthorization",false)) {
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false,strategy);
            CrashReport.setAppChannel(getApplicationContext(), "android");
        }
        // Disable the ad SDK's use of these conversion optimization fields
        Map<String, Boolean> map = new HashMap<>();
        map.put("hieib",false);
        map.put("ssid",false);
        map.put("bssid",false);
        // Each of the three keys maps to false, and the whole map is handed over in one call.
        GlobalSetting.setConvOptimizeInfo(map);
    }


}
