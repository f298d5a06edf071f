/*
 * Robolectric tests for the three settings screens, reusing GPMainActivityTest's shared state and
 * helpers. setUp grants usage access and stores a lock that is on and uses a pattern, and tests
 * that need another state overwrite those prefs before building a screen. The helpers find
 * preference rows by key inside a PreferenceFragment's ListView, find the ListView inside the
 * latest dialog, and check the lock-policy dialog against both stored forms of the policy and its
 * change broadcast. A typical test builds a screen, answers the unlock it asks for with
 * unlock(...), then taps rows and checks both the views and the stored prefs. The tall h800dp
 * screen matters because row() only finds rows the ListView has laid out as children.
 */
package com.transsion.applock.activity;

import static com.transsion.applock.activity.GPMainActivityTest.app;
import static com.transsion.applock.activity.GPMainActivityTest.assertStarted;
import static com.transsion.applock.activity.GPMainActivityTest.clickDialogButton;
import static com.transsion.applock.activity.GPMainActivityTest.dialogText;
import static com.transsion.applock.activity.GPMainActivityTest.grantUsageAccess;
import static com.transsion.applock.activity.GPMainActivityTest.idle;
import static com.transsion.applock.activity.GPMainActivityTest.tapRow;
import static com.transsion.applock.activity.GPMainActivityTest.unlock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.transsion.applock.util.AppPrefs;
import com.transsion.applock.util.FingerprintUtils;
import com.transsion.applock.view.LockPlocyPrefrence;
import com.transsion.applock.view.PreferenceWithImage;
import com.transsion.applocknprotect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import transsion.widgetslib.WidgetsResources;

/** The three settings screens: GPSettingsActivity, MainActivity and AppLockSettings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SettingsScreensTest {

    @Before
    public void setUp() {
        // Shared preparation runs first, and the two prefs written after it decide the screens'
        // starting state.
        GPMainActivityTest.prepare();
        grantUsageAccess(true);
        AppPrefs.putString(app, "rlk_app_lock", "lock_on");
        AppPrefs.putString(app, "rlk_key_use_what", "rlk_pattern_string");
    }

    static ListView prefList(Activity activity) {
        idle(0);
        // The preference fragment must be the first fragment the screen holds; its list is the
        // framework's android.R.id.list.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
        return fragment.getView().findViewById(android.R.id.list);
    }

    private static int position(ListView list, String key) {
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                return i;
            }
        }
        // Returns -1 when no row carries the key.
        return -1;
    }

    static Preference preference(Activity activity, String key) {
        ListView list = prefList(activity);
        return (Preference) list.getItemAtPosition(position(list, key));
    }

    static View row(Activity activity, String key) {
        ListView list = prefList(activity);
        // Turns an adapter position into a child index: a key at position 5 with first visible
        // position 2 is child 3; a row scrolled out of view gives null.
        return list.getChildAt(position(list, key) - list.getFirstVisiblePosition());
    }

    static void clickPreference(Activity activity, String key) {
        ListView list = prefList(activity);
        tapRow(list, position(list, key));
    }

    /**
     * Same as LockUi.enrolFinger except that the fingerprint system feature flag is not set.
     */
    static void fingerprintAvailable() {
        FingerprintManager manager = app.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager shadow = Shadow.extract(manager);
        shadow.setIsHardwareDetected(true);
        shadow.setDefaultFingerprints(1);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
    }

    static ListView dialogList() {
        idle(0);
        // Climbs from the dialog title two levels to the panel that also holds the list of a list
        // dialog, then takes the first ListView among the panel's children.
        ViewGroup panel = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(WidgetsResources.Id.text_title)
                .getParent().getParent();
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof ListView) {
                return (ListView) panel.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }

    /** Opens the lock-policy dialog with the row, checks the stored choice, picks another. */
    static void pickLockPolicy(Runnable openRow, int storedIndex, int pick) {
        openRow.run();
        assertEquals("Lock policy", dialogText(WidgetsResources.Id.text_title));
        ListView list = dialogList();
        // The dialog always offers three policies.
        assertEquals(3, list.getCount());
        // The checked row must match the index stored before the dialog opened.
        assertEquals(storedIndex, list.getCheckedItemPosition());
        // Clearing first makes get(0) below the broadcast sent by this pick.
        shadowOf(app).clearBroadcastIntents();
        tapRow(list, pick);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The pick is stored in two forms: pick 2, for example, writes "encrypt_after_time" under
        // rlk_lock_ploy and 2 under lockplocy in the lockplocy prefs file.
        String[] policies = {"encrypt_after_lock_screen", "encrypt_after_quit_app", "encrypt_after_time"};
        assertEquals(policies[pick], AppPrefs.getStringOrEmpty(app, "rlk_lock_ploy"));
        assertEquals(pick, app.getSharedPreferences("lockplocy", Context.MODE_PRIVATE).getInt("lockplocy", -1));
        assertEquals("app_lock_ploy_changed_gp", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    static String text(Activity activity, int id) {
        // Searching from the decor view covers the whole window, not just the content view.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean checked(Activity activity, int id) {
        return ((Switch) activity.findViewById(id)).isChecked();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /** item_04..06: the app list, the lock type and the security question, all under request 3. */
    static void rowsOpenTheChildScreens(Activity activity) {
        // Each row must start its screen with request code 3, checked in this order.
        int[] rows = {R.id.item_04, R.id.item_05, R.id.item_06};
        Class<?>[] screens = {AppLockActivity.class, ChooseLockGeneric.class, SecurityQuestionActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(activity, rows[i]);
            assertStarted(activity, screens[i], 3);
        }
    }

    static int lockedCountOnHome(Activity activity) {
        // The Up item finishes with RESULT_OK and returns the locked-app count; the -2 default
        // makes a missing extra show up as its own value.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getIntExtra("app_locked_count", -2);
    }

    @Test
    public void gpSettingsRowsTurnTheLockOffAndOnHideThePathSwitchFingerprintAndOpenChildScreens() {
        // With fingerprint available, the fingerprint row (item_03) is shown.
        fingerprintAvailable();
        GPSettingsActivity activity = Robolectric.buildActivity(GPSettingsActivity.class).setup().get();
        // Opened from the unlocked main screen: its first resume does not ask.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("On", text(activity, R.id.text_01));
        assertTrue(checked(activity, R.id.switch_01));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_02).getVisibility());
        assertTrue(checked(activity, R.id.switch_02));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_03).getVisibility());
        assertTrue(checked(activity, R.id.switch_03));
        assertEquals("Lock after screen off", text(activity, R.id.text_07_sub));
        assertEquals("Version v1.0", text(activity, R.id.text_08_sub));

        click(activity, R.id.item_01);
        assertEquals(app.getString(R.string.applock_wheather_close_applock), dialogText(WidgetsResources.Id.text_message));
        // In the close dialog the positive button keeps the lock on and the negative button turns
        // it off.
        clickDialogButton(WidgetsResources.Id.btn_positive);
        assertEquals("lock_on", AppPrefs.getStringOrEmpty(app, "rlk_app_lock"));
        click(activity, R.id.item_01);
        clickDialogButton(WidgetsResources.Id.btn_negative);
        assertEquals("lock_off", AppPrefs.getStringOrEmpty(app, "rlk_app_lock"));
        assertEquals("Off", text(activity, R.id.text_01));
        assertFalse(checked(activity, R.id.switch_01));
        // Without usage access, turning it on asks for access first.
        grantUsageAccess(false);
        click(activity, R.id.item_01);
        assertEquals(app.getString(R.string.applock_need_permission_reminder), dialogText(WidgetsResources.Id.text_message));
        assertEquals("lock_off", AppPrefs.getStringOrEmpty(app, "rlk_app_lock"));
        grantUsageAccess(true);
        // The latest dialog is kept to show that, with access granted again, the next tap turns
        // the lock on without a new dialog.
        Dialog last = ShadowDialog.getLatestDialog();
        click(activity, R.id.item_01);
        assertEquals(last, ShadowDialog.getLatestDialog());
        assertEquals("lock_on", AppPrefs.getStringOrEmpty(app, "rlk_app_lock"));

        // Checked hides the path; "display" holds the inverse.
        click(activity, R.id.item_02);
        assertFalse(checked(activity, R.id.switch_02));
        assertTrue(AppPrefs.isPatternDisplayed(app));
        click(activity, R.id.item_03);
        assertFalse(checked(activity, R.id.switch_03));
        // Unchecking stores 0; the default of 1 makes a missing key fail.
        assertEquals(0, AppPrefs.getIntWithDefault(app, FingerprintUtils.getFingerprintUseKey(), 1));

        rowsOpenTheChildScreens(activity);

        activity.onBackPressed();
        // Back finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void gpSettingsLockPolicyAsksAgainOnComingBackExceptAfterOkAndHomeCountsLockedApps() throws Exception {
        AppPrefs.putString(app, "rlk_lock_ploy", "encrypt_after_time");
        // The policy is stored in both forms, string and index 2, so the row reads the five-minute
        // text and the dialog opens with row 2 checked.
        app.getSharedPreferences("lockplocy", Context.MODE_PRIVATE).edit().putInt("lockplocy", 2).commit();
        GPMainActivityTest.installApp("com.example.alpha", "Alpha", false, "com.example.alpha.Main", "com.example.alpha.Two");
        GPMainActivityTest.installApp("com.example.beta", "Beta", false, "com.example.beta.Main");
        // Alpha is installed and locked, beta installed but not locked, and com.example.gone
        // locked but not installed, which sets up the count of 1 checked below.
        GPMainActivityTest.lockList().edit().putBoolean("com.example.alpha_is_locked", true)
                .putBoolean("com.example.gone_is_locked", true).commit();
        ActivityController<GPSettingsActivity> controller = Robolectric.buildActivity(GPSettingsActivity.class).setup();
        GPSettingsActivity activity = controller.get();
        assertEquals("Lock 5 minutes after screen off", text(activity, R.id.text_07_sub));
        pickLockPolicy(() -> click(activity, R.id.item_07), 2, 1);
        assertEquals("Lock after leaving the app", text(activity, R.id.text_07_sub));

        // After a pause and resume the screen asks for the pattern with request code 110; once
        // unlock answers it, the next resume does not ask, and the one after asks again.
        controller.pause().resume();
        unlock(controller, ConfirmLockPattenActivity.class, 110);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        controller.pause().resume();
        assertStarted(activity, ConfirmLockPattenActivity.class, 110);

        // Only alpha is counted: beta is not locked and com.example.gone is not installed.
        assertEquals(1, lockedCountOnHome(activity));
    }

    @Test
    public void mainActivityTurnOnViewRowsOfThePasswordWayAndTheLockOffDialog() {
        AppPrefs.putString(app, "rlk_app_lock", "lock_off");
        AppPrefs.putString(app, "rlk_key_use_what", "rlk_password_string");
        // A lock that is off with a password type, opened with XSecurity_into_applock set to 1,
        // shows the turn-on panel and asks for no unlock on opening.
        Intent intent = new Intent(app, MainActivity.class).putExtra("XSecurity_into_applock", 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_turn_off).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_turn_on).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The open button leads to a password unlock; after idle(300) and answering it with
        // request 110, the lock is on and the settings rows appear.
        click(activity, R.id.open_applock);
        idle(300);
        unlock(controller, ConfirmLockPasswordActivity.class, 110);
        assertEquals(View.GONE, activity.findViewById(R.id.relative_turn_off).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_turn_on).getVisibility());
        assertEquals("lock_on", AppPrefs.getStringOrEmpty(app, "rlk_app_lock"));
        assertEquals("On", text(activity, R.id.text_01));
        // No pattern and no fingerprint: their rows stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.item_02).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.item_03).getVisibility());

        // No policy is stored in this test, so row 0 is checked; picking 2 writes the five-minute
        // policy.
        pickLockPolicy(() -> click(activity, R.id.item_07), 0, 2);
        assertEquals("Lock 5 minutes after screen off", text(activity, R.id.text_07_sub));
        rowsOpenTheChildScreens(activity);

        click(activity, R.id.item_01);
        // The negative button turns the lock off and brings back the turn-on panel.
        clickDialogButton(WidgetsResources.Id.btn_negative);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_turn_off).getVisibility());
        assertEquals("lock_off", AppPrefs.getStringOrEmpty(app, "rlk_app_lock"));
        // With the lock off the Up item returns -1.
        assertEquals(-1, lockedCountOnHome(activity));
    }

    @Test
    public void mainActivityAsksTheUnlockOnOpenHidesThePathAndWithoutUsageAccessAsksForIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Opened without the extra, the screen asks for the pattern at once; after it is answered
        // the resume does not ask, and the next pause and resume does.
        unlock(controller, ConfirmLockPattenActivity.class, 110);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        controller.pause().resume();
        assertStarted(activity, ConfirmLockPattenActivity.class, 110);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_02).getVisibility());
        click(activity, R.id.item_02);
        assertFalse(checked(activity, R.id.switch_02));
        assertTrue(AppPrefs.isPatternDisplayed(app));
        // last_step finishes with RESULT_OK like Back.
        activity.findViewById(R.id.last_step).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Usage access withdrawn: the lock reads as off, and turning it on asks for access.
        grantUsageAccess(false);
        // A new screen built without usage access reads the lock as off and stores lock_off.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, second.findViewById(R.id.relative_turn_off).getVisibility());
        assertEquals("lock_off", AppPrefs.getStringOrEmpty(app, "rlk_app_lock"));
        click(second, R.id.open_applock);
        // Accepting the permission dialog opens the usage access settings with request code 555.
        clickDialogButton(WidgetsResources.Id.btn_positive);
        ShadowActivity.IntentForResult settings = shadowOf(second).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        assertEquals(555, settings.requestCode);
        grantUsageAccess(true);
        // The lock turns on although the settings screen returns RESULT_CANCELED, once access has
        // been granted again.
        shadowOf(second).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, second.findViewById(R.id.linear_turn_on).getVisibility());
        assertEquals("lock_on", AppPrefs.getStringOrEmpty(app, "rlk_app_lock"));
    }

    @Test
    public void appLockSettingsGreenScreenAsksTheUnlockShowsThePreferencesPicksAPolicyAndShowsThePath() throws Exception {
        fingerprintAvailable();
        AppPrefs.putString(app, "rlk_lock_ploy", "encrypt_after_quit_app");
        app.getSharedPreferences("lockplocy", Context.MODE_PRIVATE).edit().putInt("lockplocy", 1).commit();
        Intent intent = new Intent(app, AppLockSettings.class).putExtra("XSecurity_into_applock", 1);
        ActivityController<AppLockSettings> controller = Robolectric.buildActivity(AppLockSettings.class, intent).setup();
        AppLockSettings activity = controller.get();
        // Opened with the extra set to 1, the screen uses the light green theme; without it the
        // light blue one, as the next test checks.
        assertEquals(app.getColor(R.color.applock_light_green), themeColor(activity));
        unlock(controller, ConfirmLockPattenActivity.class, 110);

        SwitchPreference lock = (SwitchPreference) preference(activity, "key_app_lock_switch");
        assertTrue(lock.isChecked());
        assertEquals("On", text(row(activity, "key_app_lock_switch"), android.R.id.title));
        assertTrue(((SwitchPreference) preference(activity, "key_display_pattern_switch")).isChecked());
        assertTrue(((SwitchPreference) preference(activity, "key_fingerprint_to_open_applock")).isChecked());
        // The three navigation rows are PreferenceWithImage rows that show an icon drawable.
        for (String key : new String[]{"key_set_lock_apps", "key_set_app_lock_password", "key_set_security_question"}) {
            assertTrue(preference(activity, key) instanceof PreferenceWithImage);
            assertNotNull(((ImageView) row(activity, key).findViewById(R.id.iconImage)).getDrawable());
        }
        assertEquals("Locked apps", text(row(activity, "key_set_lock_apps"), R.id.titleTxt));
        assertTrue(preference(activity, "key_lock_ploy") instanceof LockPlocyPrefrence);
        assertEquals("Lock after leaving the app", text(row(activity, "key_lock_ploy"), android.R.id.summary));

        // The stored index 1 is checked when the dialog opens; picking 0 gives "Lock after screen
        // off".
        pickLockPolicy(() -> clickPreference(activity, "key_lock_ploy"), 1, 0);
        assertEquals("Lock after screen off", text(row(activity, "key_lock_ploy"), android.R.id.summary));

        // Clicks closer than a second apart are dropped.
        Thread.sleep(1000);
        clickPreference(activity, "key_display_pattern_switch");
        assertFalse(((SwitchPreference) preference(activity, "key_display_pattern_switch")).isChecked());
        // Unchecking hides the path, so the stored display flag is true.
        assertTrue(AppPrefs.isPatternDisplayed(app));
    }

    @Test
    public void appLockSettingsTurnedOffShowsTheOpenButtonThatTurnsItOnAgain() throws Exception {
        GPMainActivityTest.installApp("com.example.alpha", "Alpha", false, "com.example.alpha.Main");
        GPMainActivityTest.lockList().edit().putBoolean("com.example.alpha_is_locked", true).commit();
        ActivityController<AppLockSettings> controller = Robolectric.buildActivity(AppLockSettings.class).setup();
        AppLockSettings activity = controller.get();
        assertEquals(app.getColor(R.color.applock_light_blue), themeColor(activity));
        unlock(controller, ConfirmLockPattenActivity.class, 110);
        // The open button is not in the view tree while the lock is on.
        assertNull(activity.findViewById(R.id.open_applock));

        clickPreference(activity, "key_app_lock_switch");
        clickDialogButton(WidgetsResources.Id.btn_negative);
        assertEquals("lock_off", AppPrefs.getStringOrEmpty(app, "rlk_app_lock"));
        // Turning the lock off empties the preference list and shows the open button in its place.
        assertEquals(0, prefList(activity).getCount());
        assertTrue(activity.findViewById(R.id.open_applock).isShown());

        click(activity, R.id.open_applock);
        assertEquals("lock_on", AppPrefs.getStringOrEmpty(app, "rlk_app_lock"));
        // Turning the lock on again restarts AppLockSettings with XSecurity_into_applock set to 0.
        Intent reopened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppLockSettings.class.getName(), reopened.getComponent().getClassName());
        assertEquals(0, reopened.getIntExtra("XSecurity_into_applock", -1));
        assertEquals(1, lockedCountOnHome(activity));
    }

    @Test
    public void appLockSettingsShowsTheFingerprintReminderWhenAChildScreenReturns() {
        fingerprintAvailable();
        // Fingerprint use stored as 0 leaves its switch unchecked.
        AppPrefs.saveInt(app, FingerprintUtils.getFingerprintUseKey(), 0);
        ActivityController<AppLockSettings> controller = Robolectric.buildActivity(AppLockSettings.class).setup();
        AppLockSettings activity = controller.get();
        unlock(controller, ConfirmLockPattenActivity.class, 110);
        assertFalse(((SwitchPreference) preference(activity, "key_fingerprint_to_open_applock")).isChecked());

        // The lock type screen returns with the reminder flag set.
        clickPreference(activity, "key_set_app_lock_password");
        // The reminder flag is set before the lock type screen's request-3 result comes back,
        // which is what brings up the dialog.
        app.getSharedPreferences("finger", Context.MODE_PRIVATE).edit().putBoolean("fingerDialog", true).commit();
        unlock(controller, ChooseLockGeneric.class, 3);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.applock_to_fingerprint), dialogText(WidgetsResources.Id.text_message));
        // The reminder cannot be cancelled; its positive button turns fingerprint use on, checks
        // the switch and clears the flag, whose true default makes a missing key fail.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        clickDialogButton(WidgetsResources.Id.btn_positive);
        assertTrue(((SwitchPreference) preference(activity, "key_fingerprint_to_open_applock")).isChecked());
        assertEquals(1, AppPrefs.getIntWithDefault(app, FingerprintUtils.getFingerprintUseKey(), 0));
        assertFalse(app.getSharedPreferences("finger", Context.MODE_PRIVATE).getBoolean("fingerDialog", true));

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Nothing is locked in this test, so the count is 0.
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("app_locked_count", -2));
    }

    static int themeColor(Activity activity) {
        TypedValue value = new TypedValue();
        // colorPrimary is resolved through the activity's theme, following references, and
        // value.data then holds the colour itself.
        activity.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
        return value.data;
    }
}
