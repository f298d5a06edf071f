/*
 * Exercises the lock service inside a Robolectric process. Usage stats injected through the shadow
 * UsageStatsManager decide which package is at the front. The main looper is advanced in 300 ms
 * steps so that the service's work runs, and the outcome is read back as APP_CHECK broadcasts and
 * started confirm-screen activities. Screen on/off broadcasts and the AlarmManager shadow drive
 * the three relock policies chosen through rlk_lock_ploy. setUp clears static flags and the
 * tracker singleton, turns the lock on, picks pattern unlock and locks one package, so every test
 * starts with one locked app.
 */
package com.transsion.applock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;

import com.transsion.applock.activity.ConfirmLockPattenActivity;
import com.transsion.applock.util.AppLockHelper;
import com.transsion.applock.util.AppPrefs;
import com.transsion.applock.util.ForegroundAppTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The lock service as the app joins it: usage stats give the front app, the service's broadcast
 * reaches the manifest's AppLockCheckReceiver, which opens the confirm screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockServiceTest {

    private static final String LOCKED = "com.example.locked";
    private static final String OTHER = "com.example.other";
    private static final String CHECK_ACTION = "com.transsion.phonemaster.APP_CHECK_RECEIVER";

    private Application app;
    private ServiceController<AppLockService> controller;
    /**
     * Raised by each toFront call, so the package most recently brought to the front always has a
     * later last-used time than every earlier one.
     */
    private long lastUsed;

    @Before
    public void setUp() {
        // The tracker singleton, hideTopInfo and lockPending are static and keep values set by
        // earlier tests, so all three are reset before each test.
        ReflectionHelpers.setStaticField(ForegroundAppTracker.class, "instance", null);
        AppLockHelper.hideTopInfo = false;
        AppLockService.lockPending = false;
        app = RuntimeEnvironment.getApplication();
        // Lock on, pattern unlock and one locked package are the common starting state; tests
        // change the prefs afterwards only where they need to.
        AppPrefs.putString(app, "rlk_app_lock", "lock_on");
        AppPrefs.putString(app, "rlk_key_use_what", "rlk_pattern_string");
        app.getSharedPreferences("app_lock_list", Context.MODE_PRIVATE).edit()
                .putBoolean(LOCKED + "_is_locked", true).commit();
    }

    @Test
    public void applicationStartsServiceOnlyWhenLockOnAndAnAppLocked() {
        // onCreate runs again as at a process start, now with the prefs set
        app.onCreate();
        // Lock on plus a locked list entry is not enough: the package has no launcher activity
        // yet, so onCreate starts nothing.
        assertNull(shadowOf(app).getNextStartedService());

        ComponentName launcher = new ComponentName(LOCKED, LOCKED + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // The same prefs now with a launchable locked package must start the service.
        app.onCreate();
        assertEquals(AppLockService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Switching the lock off makes the same onCreate start nothing, even though the locked
        // launcher app is still installed.
        AppPrefs.putString(app, "rlk_app_lock", "lock_off");
        app.onCreate();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void toggleStartsServiceWhenOnWithLockedAppAndStopsItWhenOff() {
        // Toggling on with the lock on and a locked app installed starts the service, even though
        // this test registers no launcher activity.
        AppLockHelper.toggleAppLockService(true, app);
        assertEquals(AppLockService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        AppPrefs.putString(app, "rlk_app_lock", "lock_off");
        // Once the switch is off, toggling off starts nothing and records a stop of the service.
        AppLockHelper.toggleAppLockService(false, app);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(AppLockService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void lockedAppAtFrontOpensConfirmScreenOnce() {
        startService();
        // An unlocked package at the front for one step must send no check and open no screen.
        toFront(OTHER);
        tick();
        assertTrue(checkBroadcasts().isEmpty());
        assertTrue(confirmScreens().isEmpty());

        // Three steps with the locked package in front must give exactly one check and one confirm
        // screen, so the locked app is not asked for again while it stays at the front.
        toFront(LOCKED);
        tick();
        tick();
        tick();
        List<Intent> sent = checkBroadcasts();
        assertEquals(1, sent.size());
        assertEquals(LOCKED, sent.get(0).getStringExtra("rlk_app_lock_receiver_name"));
        List<Intent> screens = confirmScreens();
        assertEquals(1, screens.size());
        // The pattern screen opens because setUp chose rlk_pattern_string.
        assertEquals(ConfirmLockPattenActivity.class.getName(),
                screens.get(0).getComponent().getClassName());
        assertEquals(LOCKED, screens.get(0).getStringExtra("top_activity_package_name"));
    }

    @Test
    public void lockScreenPolicyRelocksAfterScreenOff() {
        AppPrefs.putString(app, "rlk_lock_ploy", "encrypt_after_lock_screen");
        // The app is unlocked at this point, so leaving and returning under the lock-screen policy
        // must not ask again.
        unlockAtFront();
        toFront(OTHER);
        tick();
        toFront(LOCKED);
        tick();
        assertTrue(confirmScreens().isEmpty());

        // Screen off relocks under this policy, so the next step opens a screen while the locked
        // app is still in front.
        screen(Intent.ACTION_SCREEN_OFF);
        tick();
        assertEquals(1, confirmScreens().size());
    }

    @Test
    public void quitAppPolicyRelocksAfterLeavingTheApp() {
        AppPrefs.putString(app, "rlk_lock_ploy", "encrypt_after_quit_app");
        unlockAtFront();
        // Under the quit-app policy, screen off alone does not relock the unlocked app.
        screen(Intent.ACTION_SCREEN_OFF);
        tick();
        assertTrue(confirmScreens().isEmpty());

        // Leaving for another package and coming back does relock it.
        toFront(OTHER);
        tick();
        toFront(LOCKED);
        tick();
        assertEquals(1, confirmScreens().size());
    }

    @Test
    public void screenOffAtTheConfirmScreenAsksForTheLockedAppAgain() {
        AppPrefs.putString(app, "rlk_lock_ploy", "encrypt_after_quit_app");
        startService();
        toFront(LOCKED);
        tick();
        // Builds the real confirm activity from the started intent and runs setup, so its
        // lifecycle takes part while the screen goes off and on.
        ActivityController<ConfirmLockPattenActivity> confirm =
                Robolectric.buildActivity(ConfirmLockPattenActivity.class, confirmScreens().get(0)).setup();
        tick();

        screen(Intent.ACTION_SCREEN_OFF);
        // Screen off, then the confirm screen paused and stopped as a device would do, then screen
        // on; the next step must start a new confirm screen for the still-locked app.
        confirm.pause().stop();
        screen(Intent.ACTION_SCREEN_ON);
        tick();
        assertEquals(1, confirmScreens().size());
    }

    @Test
    public void timePolicyRelocksWhenTheAlarmFiresAfterScreenOff() {
        AppPrefs.putString(app, "rlk_lock_ploy", "encrypt_after_time");
        unlockAtFront();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        screen(Intent.ACTION_SCREEN_OFF);
        // Screen off schedules the relock alarm at five minutes (300,000 ms) past the current
        // elapsed time; Robolectric's clock does not move between these calls, so the sum is
        // exact.
        assertEquals(SystemClock.elapsedRealtime() + 5 * 60 * 1000,
                alarms.peekNextScheduledAlarm().getTriggerAtMs());
        screen(Intent.ACTION_SCREEN_ON);
        // Screen on before the alarm fires cancels it, and the app stays unlocked.
        assertNull(alarms.peekNextScheduledAlarm());
        tick();
        assertTrue(confirmScreens().isEmpty());

        screen(Intent.ACTION_SCREEN_OFF);
        tick();
        assertTrue(confirmScreens().isEmpty());
        // Firing the alarm that the second screen off scheduled relocks, and the next step opens
        // the confirm screen.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        tick();
        assertEquals(1, confirmScreens().size());
    }

    private void startService() {
        // Only create runs here; tests that need a start command send it through the controller.
        controller = Robolectric.buildService(AppLockService.class).create();
    }

    /** The locked app at the front, asked for once and then unlocked on its confirm screen. */
    private void unlockAtFront() {
        startService();
        toFront(LOCKED);
        tick();
        assertEquals(1, confirmScreens().size());
        // A start command whose passed extra names the locked package unlocks it; the relock tests
        // rely on this unlocked state.
        controller.withIntent(new Intent().putExtra("passed", LOCKED)).startCommand(0, 1);
        tick();
    }

    private void toFront(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // A bucket over all time with a newer last-used stamp makes this package the most recently
        // used one.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE)
                        .setLastTimeUsed(++lastUsed).build());
    }

    private void tick() {
        // Advances the paused main looper and its clock by 300 ms and runs any messages due in
        // that span, such as the service's checks of the front app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void screen(String action) {
        // Delivers the screen broadcast and runs the service's receiver at once.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Intent> checkBroadcasts() {
        List<Intent> sent = new ArrayList<>();
        // getBroadcastIntents keeps every broadcast since the test began and is never drained, so
        // the list covers the whole test.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (CHECK_ACTION.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    /** Drains the started activities and returns the confirm screens among them. */
    private List<Intent> confirmScreens() {
        List<Intent> screens = new ArrayList<>();
        Intent started;
        // getNextStartedActivity removes each intent it returns, so a later call only sees screens
        // started after this one; other activities are dropped too. The "ConfirmLock" test matches
        // both the pattern and the password screen.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent().getClassName().contains("ConfirmLock")) {
                screens.add(started);
            }
        }
        return screens;
    }
}
