/*
 * Tests the launcher screen and holds static helpers that AppLockActivityTest imports. The helpers
 * install fake packages, set usage access, read the "app_lock_list" preferences, run the main
 * looper, tap list rows and dialog buttons, and answer the unlock screens. The main screen shows a
 * turn-on view while the lock is off. Turned on, it asks for a lock and loads the launcher apps,
 * locked ones first. Taps ask once for the first lock and the first unlock. Flags reach the
 * preferences on pause. Without usage access a permission dialog leads to the usage settings or
 * closes the screen.
 */
package com.transsion.applock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.transsion.applock.info.AppInfo;
import com.transsion.applock.service.AppLockService;
import com.transsion.applock.util.AppPrefs;
import com.transsion.applocknprotect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import transsion.widgetslib.WidgetsResources;

/** The launcher screen: turn-on view, unlock on open, the app list, its taps and select-all. */
@RunWith(RobolectricTestRunner.class)
public class GPMainActivityTest {
    /**
     * Static because the helpers are static and shared with AppLockActivityTest; prepare() must
     * set it before any helper runs.
     */
    static Application app;

    @Before
    public void setUp() {
        prepare();
    }

    static void prepare() {
        app = RuntimeEnvironment.getApplication();
        // The list loads in an AsyncTask: run its background part at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Installs a package whose activities answer MAIN/LAUNCHER (and MAIN/HOME when home). */
    static void installApp(String pkg, String label, boolean home, String... activities) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        for (String activity : activities) {
            ComponentName name = new ComponentName(pkg, activity);
            // The activity must exist in the package manager before an intent filter can be added
            // for it; that is one reason the method throws Exception.
            pm.addActivityIfNotPresent(name);
            // One filter per category: a home app's activity matches both the MAIN/LAUNCHER and
            // the MAIN/HOME queries.
            for (String category : home ? new String[]{Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_HOME}
                    : new String[]{Intent.CATEGORY_LAUNCHER}) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(category);
                pm.addIntentFilterForActivity(name, filter);
            }
        }
    }

    static void grantUsageAccess(boolean granted) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_IGNORED rather than an error mode is used to stand for no usage access.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    static SharedPreferences lockList() {
        // Holds the "<package>_is_locked" booleans and the "showlockdialog" / "showunlockdialog"
        // flags that the tests read and write.
        return app.getSharedPreferences("app_lock_list", Context.MODE_PRIVATE);
    }

    static void idle(long millis) {
        // Runs every main-looper task due within the given time; 0 runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks a button of the dialog on top and runs the click's messages. */
    static void clickDialogButton(int buttonId) {
        // The first idle lets a dialog posted by the tap appear; the last assertion requires the
        // click to close it.
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
    }

    static String dialogText(int textId) {
        // Reads the most recently shown dialog, even if it is already dismissed.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(textId)).getText().toString();
    }

    /** Taps a row of a loaded list, as a finger on its view does. */
    static void tapRow(ListView list, int position) {
        idle(0);
        // ListView holds views only for visible rows, so the child index is the position minus the
        // first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Running the looper after the click lets any dialog or posted toggle from the tap happen
        // before the caller checks.
        idle(0);
    }

    static boolean locked(ListView list, int position) {
        // Reads the adapter item's state, which changes at once; the preferences change only on
        // pause.
        return ((AppInfo) list.getItemAtPosition(position)).isLocked();
    }

    static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            labels.add(((AppInfo) list.getItemAtPosition(i)).getAppLabel());
        }
        return labels;
    }

    static ShadowActivity.IntentForResult assertStarted(Activity activity, Class<?> screen, int requestCode) {
        // Removes the started intent it returns, so repeated calls check successive starts; with
        // none started, the next line throws NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** The screen the activity asked for covers it and answers RESULT_OK. */
    static void unlock(ActivityController<? extends Activity> controller, Class<?> screen, int requestCode) {
        Intent started = assertStarted(controller.get(), screen, requestCode).intent;
        // Pause and stop before the result, then restart and resume after it, follow the order
        // Android uses when a covering screen returns, so onActivityResult runs before onResume.
        controller.pause().stop();
        shadowOf(controller.get()).receiveResult(started, Activity.RESULT_OK, null);
        controller.restart().resume();
        idle(0);
    }

    /** What the lock service was told since the last call: true started, false stopped. */
    static boolean serviceOn() {
        boolean started = false;
        boolean stopped = false;
        // Both lists are drained, so the next call sees only newer calls.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(AppLockService.class.getName(), intent.getComponent().getClassName());
            started = true;
        }
        while (shadowOf(app).getNextStoppedService() != null) {
            stopped = true;
        }
        // Only starts with no stop count as on: start then stop gives false, and no calls at all
        // gives false.
        return started && !stopped;
    }

    private ActivityController<GPMainActivity> lockOnAndOpen() {
        grantUsageAccess(true);
        AppPrefs.putString(app, "rlk_app_lock", "lock_on");
        // The pattern is the chosen lock, so the unlock asked for is ConfirmLockPattenActivity
        // with request code 110.
        AppPrefs.putString(app, "rlk_key_use_what", "rlk_pattern_string");
        ActivityController<GPMainActivity> controller = Robolectric.buildActivity(GPMainActivity.class).setup();
        // The unlock request is delayed after the resume; 50 ms of looper time lets it fire before
        // unlock() checks it.
        idle(50);
        unlock(controller, ConfirmLockPattenActivity.class, 110);
        return controller;
    }

    @Test
    public void lockOffTurnsOnAsksForANewLockAndLoadsTheLauncherApps() throws Exception {
        installApp("com.example.zebra", "Zebra", false, "com.example.zebra.Main");
        installApp("com.example.apple", "apple", false, "com.example.apple.Main");
        installApp("com.example.mango", "Mango", false, "com.example.mango.Main", "com.example.mango.Second");
        installApp("com.example.bee", "Bee", false, "com.example.bee.Main");
        // Cam's first activity is in com.android.camera, which the list passes over, so its entry
        // uses com.example.cam.Video.
        installApp("com.example.cam", "Cam", false, "com.android.camera.CameraLauncher", "com.example.cam.Video");
        installApp("com.example.home", "Home", true, "com.example.home.Launcher");
        // Settings is a home app like Home, but the list keeps it.
        installApp("com.android.settings", "Settings", true, "com.android.settings.Settings");
        lockList().edit().putBoolean("com.example.zebra_is_locked", true)
                .putBoolean("com.example.bee_is_locked", true).commit();
        grantUsageAccess(true);

        ActivityController<GPMainActivity> controller = Robolectric.buildActivity(GPMainActivity.class).setup();
        GPMainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_applock_offview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_listview).getVisibility());
        // While the lock is off, no unlock screen is asked for.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity.findViewById(R.id.open_applock).performClick();
        assertEquals("lock_on", AppPrefs.getStringOrEmpty(activity, "rlk_app_lock"));
        // The switch from the turn-on view to the list is delayed; 300 ms of looper time lets it
        // run.
        idle(300);
        assertEquals(View.GONE, activity.findViewById(R.id.relative_applock_offview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_listview).getVisibility());
        assertTrue(serviceOn());

        // No lock yet: the lock is chosen first, and its RESULT_OK loads the list.
        unlock(controller, ChooseLockGeneric.class, 3);
        ListView list = activity.findViewById(R.id.app_list_view);
        // Locked first, each part by name; no home app (Settings excepted), not this app, and one
        // entry a package: Mango's first launcher activity, Cam's next after its CameraLauncher.
        assertEquals(List.of("Bee", "Zebra", "apple", "Cam", "Mango", "Settings"), labels(list));
        // Idling lets the list lay out its row views before a row's TextView is read.
        idle(0);
        assertEquals("Bee", ((TextView) list.getChildAt(0).findViewById(R.id.app_text)).getText().toString());
        assertEquals("com.example.cam.Video", ((AppInfo) list.getItemAtPosition(3)).getClassName());
        assertEquals("com.example.mango.Main", ((AppInfo) list.getItemAtPosition(4)).getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(serviceOn());

        activity.findViewById(R.id.icon_setting).performClick();
        assertStarted(activity, GPSettingsActivity.class, 110);
    }

    @Test
    public void rowTapsLockAndUnlockAskingOnceAndTheFlagsAreCommittedOnPause() throws Exception {
        installApp("com.example.alpha", "Alpha", false, "com.example.alpha.Main");
        installApp("com.example.beta", "Beta", false, "com.example.beta.Main");
        ActivityController<GPMainActivity> controller = lockOnAndOpen();
        GPMainActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.app_list_view);
        CheckBox selectAll = activity.findViewById(R.id.select_all);
        assertEquals(List.of("Alpha", "Beta"), labels(list));
        // Opening with the lock already on leaves no net start reported, and the drain clears the
        // records for the next check.
        assertFalse(serviceOn());

        // The first lock asks in a dialog.
        tapRow(list, 0);
        assertEquals("Reminder", dialogText(WidgetsResources.Id.text_title));
        assertEquals("Alpha Turn on app lock", dialogText(WidgetsResources.Id.text_message));
        clickDialogButton(WidgetsResources.Id.btn_positive);
        assertTrue(locked(list, 0));
        assertFalse(selectAll.isChecked());
        assertTrue(serviceOn());
        // Later locks do not ask; with every app locked select-all checks itself.
        Dialog asked = ShadowDialog.getLatestDialog();
        tapRow(list, 1);
        // The same dialog object shows that the second lock opened no new dialog.
        assertEquals(asked, ShadowDialog.getLatestDialog());
        assertTrue(locked(list, 1));
        assertTrue(selectAll.isChecked());

        // The first unlock asks too; cancelling keeps the app locked and the next tap unlocks it.
        tapRow(list, 0);
        assertEquals("Alpha Turn off app lock", dialogText(WidgetsResources.Id.text_message));
        clickDialogButton(WidgetsResources.Id.btn_negative);
        assertTrue(locked(list, 0));
        tapRow(list, 0);
        assertFalse(locked(list, 0));
        assertFalse(selectAll.isChecked());
        assertTrue(serviceOn());

        // Beta is locked on screen, but its key has not been written before pause.
        assertFalse(lockList().contains("com.example.beta_is_locked"));
        controller.pause();
        assertFalse(lockList().getBoolean("com.example.alpha_is_locked", true));
        assertTrue(lockList().getBoolean("com.example.beta_is_locked", false));

        // Coming back asks for the unlock again.
        controller.resume();
        // The resume asks again after the same 50 ms delay used when opening.
        idle(50);
        assertStarted(activity, ConfirmLockPattenActivity.class, 110);
    }

    @Test
    public void selectAllAndTheAliasKeysOfGalleryStkAndDownloadsFollowTheNewState() throws Exception {
        // Both confirm dialogs are off, so each tap toggles its row at once.
        lockList().edit().putBoolean("showlockdialog", false).putBoolean("showunlockdialog", false).commit();
        installApp("com.android.gallery3d", "Gallery", false, "com.android.gallery3d.app.GalleryActivity");
        installApp("com.mediatek.StkSelection", "SIM toolkit", false, "com.mediatek.StkSelection.Main");
        installApp("com.android.providers.downloads.ui", "Downloads", false, "com.android.providers.downloads.ui.List");
        ActivityController<GPMainActivity> controller = lockOnAndOpen();
        GPMainActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.app_list_view);
        // Lock changes to the SIM toolkit and the downloads UI are also written under these other
        // package keys.
        String[] aliases = {"com.android.stk_is_locked", "com.android.stk1_is_locked",
                "com.android.stk2_is_locked", "com.android.documentsui_is_locked"};

        // The first pass locks all three rows and the second unlocks them; the photo flag follows
        // the gallery row.
        for (boolean lock : new boolean[]{true, false}) {
            for (int row = 0; row < 3; row++) {
                tapRow(list, row);
            }
            assertEquals(lock ? "lock" : "unlock", AppPrefs.getStringOrEmpty(app, "photo_unlock_flag"));
            controller.pause();
            for (String key : aliases) {
                // The default is the opposite of the expected value, so each assertion passes only
                // if the key was really written.
                assertEquals(key, lock, lockList().getBoolean(key, !lock));
            }
            controller.resume();
        }

        CheckBox selectAll = activity.findViewById(R.id.select_all);
        // This call only drains earlier service calls, so the next check sees only the select-all.
        serviceOn();
        selectAll.performClick();
        idle(0);
        assertTrue(serviceOn());
        assertEquals("lock", AppPrefs.getStringOrEmpty(app, "photo_unlock_flag"));
        controller.pause();
        assertTrue(lockList().getBoolean("com.android.gallery3d_is_locked", false));
        assertTrue(lockList().getBoolean("com.mediatek.StkSelection_is_locked", false));
        // The downloads row is stored under the documentsui key here.
        assertTrue(lockList().getBoolean("com.android.documentsui_is_locked", false));

        selectAll.performClick();
        idle(0);
        assertFalse(serviceOn());
        controller.pause();
        assertFalse(lockList().getBoolean("com.android.gallery3d_is_locked", true));
    }

    @Test
    public void withoutUsageAccessThePermissionDialogGoesToUsageSettingsOrCloses() throws Exception {
        AppPrefs.putString(app, "rlk_app_lock", "lock_on");
        grantUsageAccess(false);
        GPMainActivity activity = Robolectric.buildActivity(GPMainActivity.class).setup().get();
        // Usage access is missing, so the turn-on view stays, although the stored lock says on.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_applock_offview).getVisibility());

        activity.findViewById(R.id.open_applock).performClick();
        assertEquals(app.getString(R.string.applock_need_permission_reminder),
                dialogText(WidgetsResources.Id.text_message));
        clickDialogButton(WidgetsResources.Id.btn_positive);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        // The usage-access settings are opened with request code 555.
        assertEquals(555, settings.requestCode);

        // Back without access: asked again, and the lock is stored off.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Returning without access asks again and stores the lock as off.
        assertEquals("lock_off", AppPrefs.getStringOrEmpty(app, "rlk_app_lock"));
        // Back with access: the lock is on and the first lock is chosen.
        ShadowDialog.getLatestDialog().dismiss();
        grantUsageAccess(true);
        // The result code is RESULT_CANCELED again, so only the usage-access check decides the
        // outcome: access is now granted, so the lock is turned on and the lock chooser is opened.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("lock_on", AppPrefs.getStringOrEmpty(app, "rlk_app_lock"));
        assertStarted(activity, ChooseLockGeneric.class, 3);

        grantUsageAccess(false);
        GPMainActivity second = Robolectric.buildActivity(GPMainActivity.class).setup().get();
        second.findViewById(R.id.open_applock).performClick();
        clickDialogButton(WidgetsResources.Id.btn_negative);
        // Declining the permission dialog closes the screen.
        assertTrue(second.isFinishing());
    }
}
