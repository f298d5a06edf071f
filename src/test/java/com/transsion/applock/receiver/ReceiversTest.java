/*
 * Drives the app's manifest receivers end to end under Robolectric. Each test builds a broadcast
 * intent, sends it through the application context and drains the main looper so the receiver
 * runs. It then reads the outcome from shadows of the application, package manager, process, log
 * or shared preferences. setUp resets the foreground tracker singleton and the debug flag, because
 * both are static and would otherwise carry values from one test into the next.
 */
package com.transsion.applock.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;

import com.transsion.applock.activity.ConfirmLockPasswordActivity;
import com.transsion.applock.service.AppLockService;
import com.transsion.applock.util.AppPrefs;
import com.transsion.applock.util.DebugConfig;
import com.transsion.applock.util.ForegroundAppTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

/** The manifest's receivers, reached with context.sendBroadcast as the system or the service does. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private static final String LOCKED = "com.example.locked";

    private Application app;

    @Before
    public void setUp() {
        // Nulls the tracker's static singleton so that the next getInstance call creates a new one
        // instead of reusing one made during an earlier test.
        ReflectionHelpers.setStaticField(ForegroundAppTracker.class, "instance", null);
        // The debug test sets this static flag to true, so it is switched off again here before
        // every test.
        DebugConfig.enabled = false;
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void bootStartsServiceOnlyWhenLockOnAndAnAppLocked() {
        // Registers a MAIN/LAUNCHER activity for the locked package so that the package manager
        // knows it as a launchable app; with the lock-list entry below it makes up the locked app
        // that boot looks for.
        ComponentName launcher = new ComponentName(LOCKED, LOCKED + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // The lock list keys each package as its name plus "_is_locked" in the app_lock_list
        // preferences.
        app.getSharedPreferences("app_lock_list", Context.MODE_PRIVATE).edit()
                .putBoolean(LOCKED + "_is_locked", true).commit();

        // The lock switch is still unset, so boot must start no service and the process kills
        // itself instead.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Clears the kill record so the check after the second boot only sees what that boot did.
        ShadowProcess.clearKilledProcesses();
        AppPrefs.putString(app, "rlk_app_lock", "lock_on");
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(AppLockService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void appCheckOpensPasswordScreenAndExemptScreensOnlyDismiss() {
        AppPrefs.putString(app, "rlk_key_use_what", "rlk_password_string");
        // With password chosen as the unlock type, a check for the locked package must open the
        // password screen and pass the package along in top_activity_package_name.
        send(check());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfirmLockPasswordActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(LOCKED, started.getStringExtra("top_activity_package_name"));

        // Each alarm, secure-camera or in-call class named as the receiving class is exempt.
        // Neither these nor hide_lock_window may start anything; the password screen was already
        // taken off the queue above, so assertNull only sees what these broadcasts started.
        for (String exempt : new String[] {"com.android.deskclock.alarms.AlarmActivity",
                "com.android.camera.SecureCameraActivity", "com.android.incallui.InCallActivity",
                "com.mediatek.camera.SecureCameraActivity"}) {
            send(check().putExtra("rlk_app_lock_receiver_class", exempt));
        }
        send(check().putExtra("hide_lock_window", true));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void debugBroadcastMakesTrackerLogTheTopApp() {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Fakes one usage bucket that spans all time, with the locked package as its only entry,
        // so the tracker has a top app to log.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(LOCKED)
                        .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(1).build());

        // The extra print_top_activity_info turns the static debug flag on, and the tracker's next
        // read is then logged under the UsageStatsHelper tag.
        send(new Intent("com.rlk.applock.debug").putExtra("print_top_activity_info", true));
        assertTrue(DebugConfig.enabled);
        ForegroundAppTracker.getInstance(app).getTopAppPackage();
        assertEquals("getLauncherTopApp: recentStats: " + LOCKED,
                ShadowLog.getLogsForTag("UsageStatsHelper").get(0).msg);
    }

    @Test
    public void changePhotoFlagLocksPhotos() {
        // This broadcast carries no extras, yet it must set photo_unlock_flag to "lock".
        send(new Intent("com.rlk.android.CHANGE_PHOTO_FLAG_RECEIVER"));
        assertEquals("lock", AppPrefs.getStringOrEmpty(app, "photo_unlock_flag"));
    }

    /**
     * Builds the check broadcast naming the locked package; callers add extras to reach the exempt
     * and hide paths.
     */
    private Intent check() {
        return new Intent("com.transsion.phonemaster.APP_CHECK_RECEIVER")
                .putExtra("rlk_app_lock_receiver_name", LOCKED);
    }

    private void send(Intent intent) {
        // The main looper is paused, so sendBroadcast only queues the delivery; idle runs the
        // receiver before the caller asserts.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
