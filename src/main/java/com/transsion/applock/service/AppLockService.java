/*
 * Keeps the app lock running as a foreground service that polls the front app every 300 ms on the
 * main looper. checkTopApp compares the front package with the "_is_locked" flags in
 * "app_lock_list" and with unlockedApps, the packages passed since the last forget, and sends the
 * confirm broadcast for a locked app not yet passed. onStartCommand adds a passed package from the
 * confirm screens. The lock policy decides when passes are forgotten: when the front app changes,
 * at screen off, or five minutes after screen off through an alarm to AfterTimerReceiver and
 * lockPending. Polling, receivers and start commands all run on the main thread, so the
 * unsynchronized set and fields are only touched there.
 */
package com.transsion.applock.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.applock.activity.SinglePixelActivity;
import com.transsion.applock.receiver.AfterTimerReceiver;
import com.transsion.applock.util.AppLockHelper;
import com.transsion.applock.util.AppPrefs;
import com.transsion.applock.util.ForegroundAppTracker;

import java.util.HashSet;
import java.util.Set;

/**
 * Watches the foreground app and asks AppLockCheckReceiver for the confirm screen when a locked
 * app comes to the front. Unlocked apps are forgotten according to "rlk_lock_ploy".
 */
public class AppLockService extends Service {

    private static final String TAG = "AppLockService";

    /**
     * Milliseconds between two front-app checks.
     */
    private static final long CHECK_INTERVAL = 300;

    /** Third entry of R.array.applock_lock_ploy: 5 minutes after screen off. */
    private static final long LOCK_DELAY = 5 * 60 * 1000;

    /** Set by AfterTimerReceiver; handled at the next check. */
    public static volatile boolean lockPending = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Packages already passed; emptied by forgetUnlockedApps or trimmed by the quit-app policy.
     */
    private final Set<String> unlockedApps = new HashSet<String>();

    /** Last package seen at the front, "" after forgetting. */
    private String lastTopApp = "";

    /** elapsedRealtime at which encrypt_after_time locks, 0 if no timer runs. */
    private long lockDeadline = 0;

    private SharedPreferences lockList;

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkTopApp();
            // Reposts itself, so polling runs until onDestroy removes it.
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "screenReceiver: " + action);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                onScreenOff();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // The one-pixel activity is kept only while the screen is off; screen on or unlock
                // finishes it.
                SinglePixelActivity.finishPixelActivity();
                onScreenOn();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                SinglePixelActivity.finishPixelActivity();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Started in the foreground first, before receivers and polling are set up.
        AppLockHelper.startForegroundCompat(this);
        lockList = getSharedPreferences("app_lock_list", Context.MODE_PRIVATE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen events are registered at run time, so they arrive only while this service is
        // alive.
        registerReceiver(screenReceiver, filter);

        handler.post(checkRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Sent by the confirm screens after a right unlock
            String passed = intent.getStringExtra("passed");
            // An empty or missing extra adds nothing; a null intent after a sticky restart is
            // skipped above.
            if (!TextUtils.isEmpty(passed)) {
                Log.i(TAG, "unlocked: " + passed);
                unlockedApps.add(passed);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; the pass set
        // starts empty then.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkRunnable);
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void checkTopApp() {
        // The alarm path only sets the flag; the forgetting happens here on the main thread with
        // the other state.
        if (lockPending) {
            lockPending = false;
            lockDeadline = 0;
            forgetUnlockedApps();
        }
        // A confirm screen is up: forget the front app, so it is asked for again unless passed
        if (AppLockHelper.hideTopInfo) {
            lastTopApp = "";
            return;
        }
        String top = ForegroundAppTracker.getInstance(this).getTopAppPackage();
        // Skips no result, this app itself, so its own confirm screen never triggers a check, and
        // an unchanged front app, so one app is checked once per visit.
        if (TextUtils.isEmpty(top) || top.equals(getPackageName()) || top.equals(lastTopApp)) {
            return;
        }
        // Another app came to the front
        if ("encrypt_after_quit_app".equals(getLockPolicy())) {
            // Leaving an app ends its pass: after passing A and switching to B, A is removed, and
            // returning to A asks again.
            unlockedApps.remove(lastTopApp);
        }
        lastTopApp = top;
        if (isAppLocked(top) && !unlockedApps.contains(top)) {
            Log.i(TAG, "locked app at front: " + top);
            Intent intent = new Intent("com.transsion.phonemaster.APP_CHECK_RECEIVER");
            // Limited to this package, so only this app's receiver gets the request.
            intent.setPackage(getPackageName());
            intent.putExtra("rlk_app_lock_receiver_name", top);
            sendBroadcast(intent);
        }
    }

    private void onScreenOff() {
        SinglePixelActivity.startPixelActivity(this);
        String policy = getLockPolicy();
        if ("encrypt_after_time".equals(policy)) {
            // Five minutes of elapsed real time from now; elapsed time keeps counting during deep
            // sleep.
            lockDeadline = SystemClock.elapsedRealtime() + LOCK_DELAY;
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The wakeup type lets the alarm fire while the device sleeps.
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, lockDeadline, getAfterTimePendingIntent());
        } else if (!"encrypt_after_quit_app".equals(policy)) {
            // encrypt_after_lock_screen, also when unset
            forgetUnlockedApps();
        }
    }

    private void onScreenOn() {
        // 0 means no after-time timer is running, so there is nothing to cancel.
        if (lockDeadline == 0) {
            return;
        }
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Built the same way as when set, so cancel matches that alarm.
        am.cancel(getAfterTimePendingIntent());
        // The alarm is inexact and may not have fired yet
        if (SystemClock.elapsedRealtime() >= lockDeadline) {
            forgetUnlockedApps();
        }
        lockDeadline = 0;
    }

    private PendingIntent getAfterTimePendingIntent() {
        Intent intent = new Intent("action_after_time");
        intent.setClass(this, AfterTimerReceiver.class);
        // Request code 0 and the same intent give the same PendingIntent each time, so set and
        // cancel refer to one alarm.
        return PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Also forgets the front app, so a locked app still at the front is asked for again. */
    private void forgetUnlockedApps() {
        Log.i(TAG, "forgetUnlockedApps");
        unlockedApps.clear();
        lastTopApp = "";
    }

    private boolean isAppLocked(String pkgName) {
        // Key is the package name followed by "_is_locked"; a package never saved reads as
        // unlocked.
        return lockList.getBoolean(pkgName + "_is_locked", false);
    }

    private String getLockPolicy() {
        // Returns "" when unset, which onScreenOff treats as lock at screen off.
        return AppPrefs.getStringOrEmpty(this, "rlk_lock_ploy");
    }
}
