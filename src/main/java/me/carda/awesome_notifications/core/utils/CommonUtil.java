/*
 * Answers whether the app may show content over the lock screen, through three independent
 * device-specific checks. The two AppOpsManager checks look up an int-code method by reflection,
 * pass this process's uid and package name, and return true only for MODE_ALLOWED. The
 * content-provider check returns a raw state number. Each catches every exception and falls back
 * to a fixed answer, false or 1, instead of throwing.
 */
package me.carda.awesome_notifications.core.utils;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

/**
 * 通用工具方法
 */

public class CommonUtil {
    /**
     * 是否允许通知在锁屏时显示。
     *
     * @return true：允许；false：不允许
     */
    public static boolean canShowLockView(Context context) {
        // Below KITKAT the manager stays null, so the reflective call throws NullPointerException,
        // which the catch turns into false.
        AppOpsManager appOpsManager = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        }
        try {
            Integer ops = (Integer) appOpsManager.getClass().getMethod("checkOpNoThrow", int.class, int.class, String.class).invoke(appOpsManager, 10020, Process.myUid(), context.getPackageName());
            return ops == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否允许在锁屏时显示。魅族手机专用。
     *
     * @return true：允许；false：不允许
     */
    public static boolean meizuCanShowLockView(Context context) {
        AppOpsManager appOpsManager = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        }
        try {
            // Looks up checkOp rather than checkOpNoThrow. An exception thrown inside the invoked
            // method arrives wrapped and is caught, giving false.
            Integer ops = (Integer) appOpsManager.getClass().getMethod("checkOp", int.class, int.class, String.class).invoke(appOpsManager, 24, Process.myUid(), context.getPackageName());
            return ops == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取vivo手机的锁屏权限状态。
     * @return currentstate 的值；查询不到时返回 1
     */
    public static int getVivoLockStatus(Context context) {
        String packageName = context.getPackageName();
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action");
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String selection = "pkgname = ?";
            String[] selectionArgs = new String[]{packageName};
            cursor = cr.query(uri, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // If the provider lacks the currentstate column, getColumnIndex returns -1 and
                // getInt throws, so the catch leads to the fallback of 1.
                int currentState = cursor.getInt(cursor.getColumnIndex("currentstate"));
                return currentState;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // Also runs after the return above, so the cursor is closed on success, on error and
            // when no row matches.
            if (cursor != null) {
                cursor.close();
            }
        }
        return 1;
    }
}
