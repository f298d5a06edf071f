/*
 * Decides at boot whether the lock service is needed. When the master switch is "lock_on" and at
 * least one launcher app is marked locked, it starts AppLockService. Otherwise it kills its own
 * process.
 */
package com.transsion.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.transsion.applock.service.AppLockService;
import com.transsion.applock.util.AppLockHelper;
import com.transsion.applock.util.AppPrefs;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String lockFlag = AppPrefs.getStringOrEmpty(context, "rlk_app_lock");
        if ("lock_on".equals(lockFlag) && AppLockHelper.hasLockedApp(context)) {
            startAppLockService(context);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void startAppLockService(Context context) {

        Intent intent = new Intent("com.rlk.android.FOREGROUND_SERVICE");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, AppLockService.class);
        // Up to API 25 a plain startService is used. From API 26 startForegroundService is
        // required, and the service must then call startForeground soon after.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            context.startService(intent);
        } else {
            context.startForegroundService(intent);
        }
    }
}
