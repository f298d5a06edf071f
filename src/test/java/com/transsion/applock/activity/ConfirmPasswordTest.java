/*
 * Checks the PIN confirm screen against a PIN of 2580 saved before each test. Keypad entry has a
 * 16-digit cap, single and long-press delete, and a show-digits box that persists. Five wrong
 * attempts, from PINs or from failed fingerprint reads, start a 30-second lockout that hides the
 * keypad. The fingerprint listener must stop on a new intent, on leaving, and on a sensor error.
 * LockUi supplies the opening intents, simulated time and the enrolled finger.
 */
package com.transsion.applock.activity;

import static com.transsion.applock.activity.LockUi.text;
import static com.transsion.applock.activity.LockUi.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.transsion.applock.util.AppPrefs;
import com.transsion.applock.util.FingerprintUtils;
import com.transsion.applock.util.PasswordUtils;
import com.transsion.applocknprotect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfirmPasswordTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setPin() {
        // Every test starts with this PIN, so "2580#" is the right entry and "1111#" a wrong one.
        PasswordUtils.savePassword(app, "2580", null);
    }

    private static boolean digitsShown(Activity a) {
        // The digits are shown when the password variation bit is clear in the entry's input type.
        return (((EditText) a.findViewById(R.id.password_entry)).getInputType()
                & InputType.TYPE_NUMBER_VARIATION_PASSWORD) == 0;
    }

    @Test
    public void keypadEntersDeletesShowsAndChecks() {
        Activity a = LockUi.open(ConfirmLockPasswordActivity.class, LockUi.fromApp());
        // Seventeen digits are typed; the 17th is dropped at the 16-digit cap and the max-input
        // toast is shown.
        type(a, "12345678901234567");
        assertEquals("1234567890123456", text(a, R.id.password_entry));
        assertTrue(ShadowToast.showedCustomToast(a.getString(R.string.applock_max_input), R.id.tv));
        // "<" is the delete key: one digit goes, leaving 15.
        type(a, "<");
        assertEquals("123456789012345", text(a, R.id.password_entry));
        // A long press on delete clears the whole entry; performLongClick returns true only when a
        // listener handled it.
        assertTrue(a.findViewById(R.id.del_btn).performLongClick());
        assertEquals("", text(a, R.id.password_entry));

        assertFalse(digitsShown(a));
        ((CheckBox) a.findViewById(R.id.show_psd_box)).performClick();
        assertTrue(digitsShown(a));
        // The choice is remembered the next time the screen opens.
        a = LockUi.open(ConfirmLockPasswordActivity.class, LockUi.fromApp());
        assertTrue(((CheckBox) a.findViewById(R.id.show_psd_box)).isChecked());
        assertTrue(digitsShown(a));
        type(a, "2580#");
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void fiveWrongPinsLockOut() {
        // fromLockedApp makes a correct PIN hand the locked package to the service instead of only
        // returning a result.
        Activity a = LockUi.open(ConfirmLockPasswordActivity.class, LockUi.fromLockedApp());
        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, a.findViewById(R.id.input_keyboard_layout).getVisibility());
            type(a, "1111#");
            // Each wrong PIN empties the entry; the fifth one starts the lockout.
            assertEquals("", text(a, R.id.password_entry));
        }
        // The lockout UI is posted, so the looper runs before the keypad is checked.
        LockUi.idle();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.input_keyboard_layout).getVisibility());
        assertEquals(a.getString(R.string.applock_lockpassword_too_many_failed_confirmation_attempts_footer, 30),
                text(a, R.id.footerText));
        // Advancing 30 seconds ends the lockout and brings the keypad back.
        LockUi.wait(30);
        assertEquals(View.VISIBLE, a.findViewById(R.id.input_keyboard_layout).getVisibility());
        type(a, "2580#");
        assertTrue(a.isFinishing());
        assertEquals(LockUi.LOCKED_APP, shadowOf(app).getNextStartedService().getStringExtra("passed"));
    }

    @Test
    public void failedFingerprintReadsCountAsWrongAttempts() {
        ShadowFingerprintManager fingerprint = LockUi.enrolFinger();
        // The "use fingerprint" setting off: no icon and nobody listening.
        AppPrefs.saveInt(app, FingerprintUtils.getFingerprintUseKey(), 0);
        Activity a = LockUi.open(ConfirmLockPasswordActivity.class, LockUi.fromApp());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.icon_fingerprinter).getVisibility());
        // Robolectric's fingerprint shadow throws IllegalStateException when no authentication is
        // pending, which proves nothing is listening.
        assertThrows(IllegalStateException.class, fingerprint::authenticationSucceeds);

        AppPrefs.saveInt(app, FingerprintUtils.getFingerprintUseKey(), 1);
        a = LockUi.open(ConfirmLockPasswordActivity.class, LockUi.fromApp());
        assertEquals(View.VISIBLE, a.findViewById(R.id.icon_fingerprinter).getVisibility());
        // One wrong PIN and four unknown fingers make five wrong attempts.
        type(a, "1111#");
        // Failed fingerprint reads share the wrong-attempt counter with PINs: 1 + 4 = 5.
        for (int i = 0; i < 4; i++) {
            fingerprint.authenticationFails();
        }
        LockUi.idle();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.input_keyboard_layout).getVisibility());
        // Listening resumes after the lockout.
        LockUi.wait(30);
        // A pending authentication after the wait shows that listening restarted when the lockout
        // ended.
        fingerprint.authenticationSucceeds();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void aNewIntentAndLeavingStopTheFingerprintAndCountdownAndASensorErrorEndsListening() {
        ShadowFingerprintManager fingerprint = LockUi.enrolFinger();
        // The first screen only sets up the sensor-error case that LockUi checks; the controller
        // below tests the new intent and leaving.
        LockUi.open(ConfirmLockPasswordActivity.class, LockUi.fromLockedApp());
        LockUi.lockoutErrorEndsListening();

        Intent intent = LockUi.fromLockedApp();
        ActivityController<ConfirmLockPasswordActivity> c =
                Robolectric.buildActivity(ConfirmLockPasswordActivity.class, intent).setup();
        c.newIntent(intent);
        // Five wrong PINs in one string start the lockout after the new intent has been handled.
        type(c.get(), "1111#1111#1111#1111#1111#");
        c.pause().stop();
        LockUi.wait(30);
        // No listener is pending after the 30 seconds, so neither the countdown nor the
        // fingerprint restarted after stop.
        assertThrows(IllegalStateException.class, fingerprint::authenticationSucceeds);
    }
}
