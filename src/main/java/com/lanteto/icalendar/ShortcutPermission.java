package com.lanteto.icalendar;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

/**
 * Reads the launcher's install-shortcut permission, an AppOps op (10017) on the ROMs that have it.
 */
public class ShortcutPermission {
    /**
     * 0 when this app may add a widget or shortcut to the home screen, the op's mode otherwise. A
     * ROM without the op has no such permission, so it allows.
     */
    public static int check(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            return (Integer) appOpsManager.getClass().getMethod("checkOpNoThrow", int.class, int.class, String.class).invoke(appOpsManager, 10017, Process.myUid(), context.getPackageName());
        } catch (Exception e) {
            return AppOpsManager.MODE_ALLOWED;
        }
    }
}
