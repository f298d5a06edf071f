/*
 * Drives the app-lock list screen through a Robolectric ActivityController, reusing the package
 * installer, dialog and list helpers of GPMainActivityTest. Row taps ask in a dialog every time.
 * Select-all and the gallery row keep the photo flag and the service in step. The lock flags reach
 * the "app_lock_list" preferences only on pause. A later resume asks for the PIN and reloads the
 * list in the new order.
 */
package com.transsion.applock.activity;

import static com.transsion.applock.activity.GPMainActivityTest.app;
import static com.transsion.applock.activity.GPMainActivityTest.assertStarted;
import static com.transsion.applock.activity.GPMainActivityTest.clickDialogButton;
import static com.transsion.applock.activity.GPMainActivityTest.dialogText;
import static com.transsion.applock.activity.GPMainActivityTest.installApp;
import static com.transsion.applock.activity.GPMainActivityTest.lockList;
import static com.transsion.applock.activity.GPMainActivityTest.locked;
import static com.transsion.applock.activity.GPMainActivityTest.serviceOn;
import static com.transsion.applock.activity.GPMainActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.transsion.applock.info.AppInfo;
import com.transsion.applock.util.AppPrefs;
import com.transsion.applocknprotect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import transsion.widgetslib.WidgetsResources;
import transsion.widgetslib.widget.dragsortlistview.OsListView;

/** The app list reached from the settings: every tap asks, select-all, saved on pause. */
@RunWith(RobolectricTestRunner.class)
public class AppLockActivityTest {

    @Before
    public void setUp() {
        // prepare() sets the shared static app used by every helper, so it must run before any
        // helper is called.
        GPMainActivityTest.prepare();
    }

    @Test
    public void rowTapsAskEveryTimeSelectAllSyncsAndTheListIsSavedOnPause() throws Exception {
        // Home is a MAIN/HOME app and is left out of the list; Beta has two launcher activities
        // but shows once.
        installApp("com.example.alpha", "Alpha", false, "com.example.alpha.Main");
        installApp("com.example.beta", "Beta", false, "com.example.beta.Main", "com.example.beta.Other");
        installApp("com.example.gamma", "Gamma", false, "com.example.gamma.Main");
        installApp("com.android.gallery3d", "Gallery", false, "com.android.gallery3d.app.GalleryActivity");
        installApp("com.example.home", "Home", true, "com.example.home.Launcher");
        // Beta starts locked in the stored list, which puts it first.
        lockList().edit().putBoolean("com.example.beta_is_locked", true).commit();
        AppPrefs.putString(app, "rlk_app_lock", "lock_on");
        // The chosen lock type is the PIN, so the unlock screen asked for later is
        // ConfirmLockPasswordActivity.
        AppPrefs.putString(app, "rlk_key_use_what", "rlk_password_string");

        ActivityController<AppLockActivity> controller = Robolectric.buildActivity(AppLockActivity.class).setup();
        AppLockActivity activity = controller.get();
        // Opened from an unlocked settings screen: the first resume does not ask again.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        OsListView list = activity.findViewById(R.id.app_list_view);
        assertEquals(View.OVER_SCROLL_NEVER, list.getOverScrollMode());
        // Locked apps come first, then the rest by label: Beta, then Alpha, Gallery, Gamma.
        assertEquals(List.of("Beta", "Alpha", "Gallery", "Gamma"), labelsOf(list));
        CheckBox selectAll = activity.findViewById(R.id.select_all);
        // Only one of the four rows is locked, so select-all starts unchecked.
        assertFalse(selectAll.isChecked());

        // Rows 1 to 3 are Alpha, Gallery and Gamma; each tap must show its own "Turn on" dialog,
        // unlike the main screen, which asks only once.
        for (int row = 1; row <= 3; row++) {
            tapRow(list, row);
            String label = labelsOf(list).get(row);
            assertEquals(label + " Turn on app lock", dialogText(WidgetsResources.Id.text_message));
            clickDialogButton(WidgetsResources.Id.btn_positive);
            assertTrue(locked(list, row));
        }
        // After the loop all four rows are locked, so select-all checks itself.
        assertTrue(selectAll.isChecked());
        // The gallery row, and select-all, also write the photo flag.
        assertEquals("lock", AppPrefs.getStringOrEmpty(app, "photo_unlock_flag"));
        // Row 2 is Gallery; unlocking it flips the photo flag and unchecks select-all.
        tapRow(list, 2);
        clickDialogButton(WidgetsResources.Id.btn_positive);
        assertEquals("unlock", AppPrefs.getStringOrEmpty(app, "photo_unlock_flag"));
        assertFalse(selectAll.isChecked());
        selectAll.performClick();
        // The select-all work is posted, so the looper is run before reading its effects.
        GPMainActivityTest.idle(0);
        assertEquals("lock", AppPrefs.getStringOrEmpty(app, "photo_unlock_flag"));
        assertTrue(selectAll.isChecked());
        // serviceOn() drains the recorded service calls, so the later check sees only what the
        // next select-all does.
        assertTrue(serviceOn());

        // Beta is locked, so its dialog offers "Turn off"; the negative button cancels, and Beta
        // stays locked.
        tapRow(list, 0);
        assertEquals("Beta Turn off app lock", dialogText(WidgetsResources.Id.text_message));
        clickDialogButton(WidgetsResources.Id.btn_negative);
        assertTrue(locked(list, 0));
        // No Alpha key exists yet, although Alpha was locked above: nothing has been written
        // before pause.
        assertFalse(lockList().contains("com.example.alpha_is_locked"));

        selectAll.performClick();
        GPMainActivityTest.idle(0);
        // Unchecking select-all unlocks every row, and the service is stopped.
        assertFalse(serviceOn());
        controller.pause();
        for (String pkg : new String[]{"alpha", "beta", "gamma"}) {
            // The default of true means each assertion passes only if false was really written on
            // pause.
            assertFalse(lockList().getBoolean("com.example." + pkg + "_is_locked", true));
        }

        // Coming back asks for the unlock and reloads the list.
        controller.resume();
        // On resume the activity asks for the PIN with request code 110, and the reload sorts by
        // label alone, since no app is locked now.
        GPMainActivityTest.idle(0);
        assertStarted(activity, ConfirmLockPasswordActivity.class, 110);
        assertEquals(List.of("Alpha", "Beta", "Gallery", "Gamma"), labelsOf(list));

        activity.onBackPressed();
        // Back returns RESULT_OK to the screen that opened the list.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** AppLockActivity keeps the label in AppInfo's package name field. */
    private static List<String> labelsOf(OsListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // getPackageName is read here, while GPMainActivityTest.labels reads getAppLabel for
            // the main screen's list.
            labels.add(((AppInfo) list.getItemAtPosition(i)).getPackageName());
        }
        return labels;
    }
}
