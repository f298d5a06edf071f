/*
 * Starts the app-lock service when the process starts, but only if all three checks pass: the
 * package is not "com.transsion.phonemaster", the "rlk_app_lock" preference reads "lock_on", and
 * AppLockHelper.hasLockedApp returns true. It also keeps the application object in a static field,
 * so code without a Context can reach it.
 */
package com.transsion.applock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.applock.service.AppLockService;
import com.transsion.applock.util.AppLockHelper;
import com.transsion.applock.util.AppPrefs;

public class AppLockApplication extends Application {
    /**
     * Set in onCreate, so getAppContext returns null if called before the Application has been
     * created.
     */
    private static Context appContext;

    public void onCreate() {
        super.onCreate();
        appContext = this;
        if (!TextUtils.equals("com.transsion.phonemaster", getPackageName()) && "lock_on".equals(AppPrefs.getStringWithDefault(this, "rlk_app_lock", null)) && AppLockHelper.hasLockedApp(this)) {
            Log.d("AppLockApplication", "start applockservice form application");
            startAppLockService(this);
        }
    }

    public static void startAppLockService(Context context) {
        Intent intent = new Intent(context, AppLockService.class);
        // From API 26 (Oreo), a plain startService from the background is restricted, so newer
        // releases use startForegroundService; the service must then call startForeground soon
        // after it starts.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            context.startService(intent);
        } else {
            context.startForegroundService(intent);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }
}
