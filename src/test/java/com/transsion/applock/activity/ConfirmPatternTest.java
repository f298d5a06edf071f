/*
 * Checks the pattern confirm screen against the pattern 0-1-2-5 saved before each test. From the
 * app itself, back gives result 116 and success gives RESULT_OK; for a locked app, success starts
 * the lock service with the package and back goes home. Either success sends the unlock broadcast.
 * Also covered: the five-try lockout and its resumption after leaving, the hidden path setting,
 * and fingerprint unlock. Most screens are opened through LockUi; a controller is used where pause
 * and stop matter.
 */
package com.transsion.applock.activity;

import static com.transsion.applock.activity.LockUi.draw;
import static com.transsion.applock.activity.LockUi.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import com.transsion.applock.service.AppLockService;
import com.transsion.applock.util.AppPrefs;
import com.transsion.applock.util.PasswordUtils;
import com.transsion.applocknprotect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class ConfirmPatternTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every drawing of 0,1,2,5 is the right pattern.
     */
    @Before
    public void setPattern() {
        // The pattern 0-1-2-5: top row, then the right middle dot.
        PasswordUtils.savePattern(app, "0125", null);
    }

    private void assertUnlockBroadcast() {
        // Only the newest broadcast is checked; with none sent, get(size - 1) throws
        // IndexOutOfBoundsException.
        assertEquals("applock_unlock_success_gp", shadowOf(app).getBroadcastIntents()
                .get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    private void assertPassedToService() {
        // getNextStartedService removes the intent it returns, so each call checks a different
        // start; with none started it returns null and the next line throws.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AppLockService.class.getName(), service.getComponent().getClassName());
        assertEquals(LockUi.LOCKED_APP, service.getStringExtra("passed"));
    }

    @Test
    public void ownScreenGetsOkOrBack116() {
        Activity a = LockUi.open(ConfirmLockPattenActivity.class, LockUi.fromApp());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Back on the app's own screen finishes with the app-specific result code 116, not
        // RESULT_CANCELED.
        assertEquals(116, shadowOf(a).getResultCode());

        a = LockUi.open(ConfirmLockPattenActivity.class, LockUi.fromApp());
        draw(a, 0, 1, 2, 5);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertUnlockBroadcast();
    }

    @Test
    public void lockedAppIsPassedToServiceOrBackGoesHome() {
        Activity a = LockUi.open(ConfirmLockPattenActivity.class, LockUi.fromLockedApp());
        draw(a, 0, 1, 2, 5);
        assertTrue(a.isFinishing());
        assertPassedToService();
        assertUnlockBroadcast();

        a = LockUi.open(ConfirmLockPattenActivity.class, LockUi.fromLockedApp());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Backing out of a locked app's screen sends the user to the home screen rather than into
        // the app.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void fiveWrongPatternsLockOutAndReopeningResumes() {
        ActivityController<ConfirmLockPattenActivity> c = Robolectric.buildActivity(
                ConfirmLockPattenActivity.class, LockUi.fromLockedApp()).setup();
        Activity a = c.get();
        View pattern = a.findViewById(R.id.lockPattern);
        // Three dots are too short to count: only "wrong" shows.
        draw(a, 0, 1, 2);
        // The three-dot stroke is not counted as an attempt: after four more wrong strokes the
        // pattern is still visible, and the fifth counted one locks it.
        assertEquals(a.getString(R.string.applock_lockpattern_need_to_unlock_wrong), text(a, R.id.headerText));
        for (int i = 0; i < 4; i++) {
            draw(a, 3, 4, 5, 8);
        }
        assertEquals(View.VISIBLE, pattern.getVisibility());
        draw(a, 3, 4, 5, 8);
        // The lockout UI is posted, so the looper runs before the pattern view is checked.
        LockUi.idle();
        assertEquals(View.GONE, pattern.getVisibility());
        assertEquals(a.getString(R.string.applock_lockpattern_too_many_failed_confirmation_attempts_footer, 30),
                text(a, R.id.footerText));

        // The user leaves and comes back 10 s later (the wall clock moves the saved start back):
        // the lockout goes on with what is left.
        c.pause().stop();
        // Stopping finishes this screen, so coming back means opening a new one.
        assertTrue(a.isFinishing());
        // Moving the stored error start 10,000 ms back stands in for 10 seconds away; the
        // remaining time depends on rounding and elapsed test time, so 19 or 20 is accepted.
        AppPrefs.saveLastErrorTime(app, AppPrefs.getLastErrorTime(app) - 10000);
        a = LockUi.open(ConfirmLockPattenActivity.class, LockUi.fromLockedApp());
        LockUi.idle();
        assertEquals(View.GONE, a.findViewById(R.id.lockPattern).getVisibility());
        String footer = text(a, R.id.footerText);
        assertTrue(footer, footer.equals(a.getString(R.string.applock_lockpattern_too_many_failed_confirmation_attempts_footer, 19))
                || footer.equals(a.getString(R.string.applock_lockpattern_too_many_failed_confirmation_attempts_footer, 20)));
        // Twenty more seconds end the 30-second lockout.
        LockUi.wait(20);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lockPattern).getVisibility());
        draw(a, 0, 1, 2, 5);
        assertPassedToService();
    }

    @Test
    public void leavingDuringALockoutStopsItsCountdown() {
        ShadowFingerprintManager fingerprint = LockUi.enrolFinger();
        ActivityController<ConfirmLockPattenActivity> c = Robolectric.buildActivity(
                ConfirmLockPattenActivity.class, LockUi.fromLockedApp()).setup();
        for (int i = 0; i < 5; i++) {
            draw(c.get(), 3, 4, 5, 8);
        }
        c.pause().stop();
        LockUi.wait(30);
        // Throwing proves that no fingerprint listener came back after the lockout's countdown
        // would have ended.
        assertThrows(IllegalStateException.class, fingerprint::authenticationSucceeds);
    }

    /** Counts the paths drawn while the finger is still on the pattern. */
    private int pathsWhileDrawing() {
        Activity a = LockUi.open(ConfirmLockPattenActivity.class, LockUi.fromApp());
        // Passing false keeps the finger down, so the path drawn is the live one.
        draw(a, false, 0, 1, 2);
        View pattern = a.findViewById(R.id.lockPattern);
        Canvas canvas = new Canvas(Bitmap.createBitmap(pattern.getWidth(), pattern.getHeight(), Bitmap.Config.ARGB_8888));
        pattern.draw(canvas);
        // The shadow canvas records drawPath calls: 1 when the path is drawn, 0 when it is hidden.
        return shadowOf(canvas).getPathPaintHistoryCount();
    }

    @Test
    public void stealthHidesThePath() {
        assertEquals(1, pathsWhileDrawing());
        // Settings' "hide pattern path" stores display = true.
        AppPrefs.setPatternDisplay(app, true);
        assertEquals(0, pathsWhileDrawing());
    }

    @Test
    public void fingerprintUnlocksLockedApp() {
        // The shadow is taken before any finger is enrolled, so the first screen sees no usable
        // fingerprint.
        ShadowFingerprintManager fingerprint = Shadow.extract(app.getSystemService(FingerprintManager.class));
        // No fingerprint hardware: no icon and nobody listening.
        Activity a = LockUi.open(ConfirmLockPattenActivity.class, LockUi.fromLockedApp());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.icon_fingerprinter).getVisibility());
        assertThrows(IllegalStateException.class, fingerprint::authenticationSucceeds);

        LockUi.enrolFinger();
        a = LockUi.open(ConfirmLockPattenActivity.class, LockUi.fromLockedApp());
        assertEquals(View.VISIBLE, a.findViewById(R.id.icon_fingerprinter).getVisibility());
        assertEquals(a.getString(R.string.applock_lockpattern_or_finger_need_to_unlock), text(a, R.id.headerText));
        fingerprint.authenticationFails();
        // A failed read only changes the header; the screen stays open.
        assertEquals(a.getString(R.string.applock_finger_unlock_failure), text(a, R.id.headerText));
        assertFalse(a.isFinishing());
        fingerprint.authenticationSucceeds();
        assertTrue(a.isFinishing());
        assertPassedToService();
    }
}
