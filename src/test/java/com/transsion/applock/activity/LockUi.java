/*
 * Test helpers that produce lock-screen Intents through the app's own entry points, open the
 * matching Activity under Robolectric and feed it taps and pattern strokes. fromApp and
 * fromLockedApp each run a real trigger (AppLockHelper.verifyUnlock, or a broadcast to the app's
 * receiver) and return the Intent it started. open then checks that the Intent names the expected
 * screen before building it. draw and type simulate input, and idle and wait drive the main looper
 * that broadcasts, layout and timers run on.
 */
package com.transsion.applock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.transsion.applock.util.AppLockHelper;
import com.transsion.applock.view.LockPatternView;
import com.transsion.applocknprotect.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

/** Starts the lock screens as the app does and drives them as a finger does. */
final class LockUi {
    /**
     * Package name that fromLockedApp puts in the broadcast extra as the app that came to the
     * front.
     */
    static final String LOCKED_APP = "com.example.mail";

    /** The Intent AppLockHelper.verifyUnlock gives when the app's own screen asks for the lock. */
    static Intent fromApp() {
        // verifyUnlock needs an Activity to start from, so a bare host is built through its whole
        // lifecycle and the started Intent is read from that host's shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppLockHelper.verifyUnlock(host);
        return shadowOf(host).getNextStartedActivity();
    }

    /** The Intent AppLockCheckReceiver starts when AppLockService sees LOCKED_APP at the front. */
    static Intent fromLockedApp() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.transsion.phonemaster.APP_CHECK_RECEIVER")
                .setPackage(app.getPackageName()).putExtra("rlk_app_lock_receiver_name", LOCKED_APP));
        // Broadcast delivery is queued on the main looper, so the receiver only runs and starts
        // its Activity after idle; without it the next line would find no started Intent.
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** A device with fingerprint hardware, one enrolled finger and the app allowed to use it. */
    static ShadowFingerprintManager enrolFinger() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the feature flag, the permission, detected hardware and one enrolled finger; the
        // returned shadow lets a test drive authentication results.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprint = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setDefaultFingerprints(1);
        return fingerprint;
    }

    /** A lockout error from the sensor ends listening: the screen does not ask again at once. */
    static void lockoutErrorEndsListening() {
        // Reads, by reflection, the callback most recently handed to authenticate; a screen must
        // already be listening or this is null.
        FingerprintManager.AuthenticationCallback sensor =
                ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        sensor.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "");
        // The stored callback is still the same object after the error, so handling the lockout
        // did not call authenticate again.
        assertSame(sensor, ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback"));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Routing to the wrong screen fails here with both class names rather than later inside
        // the screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int seconds) {
        // Moves the looper clock forward, so delayed tasks such as countdowns that fall due inside
        // the span run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    /** Touches cells (row * 3 + column) in order; lifts the finger unless lift is false. */
    static void draw(Activity a, boolean lift, int... cells) {
        // Pending layout must run first; the next assert fails if the pattern view still has zero
        // width and so no cell positions.
        idle();
        LockPatternView v = a.findViewById(R.id.lockPattern);
        assertTrue(v.getWidth() > 0);
        // The first cell sends ACTION_DOWN and the rest ACTION_MOVE, making one continuous stroke
        // in the given order; when lift is true cells must not be empty, since the last cell is
        // read for ACTION_UP.
        for (int i = 0; i < cells.length; i++) {
            touch(v, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, cells[i]);
        }
        if (lift) {
            touch(v, MotionEvent.ACTION_UP, cells[cells.length - 1]);
        }
    }

    static void draw(Activity a, int... cells) {
        draw(a, true, cells);
    }

    private static void touch(View v, int action, int cell) {
        // Aims at the centre of a cell in a 3x3 grid inside the padding: with width 300 and no
        // padding, w is 100, and cell 5 (row 1, column 2) gets x = (2 + 0.5) * 100 = 250 and y =
        // 1.5 * h.
        float w = (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) / 3f;
        float h = (v.getHeight() - v.getPaddingTop() - v.getPaddingBottom()) / 3f;
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action,
                v.getPaddingLeft() + (cell % 3 + 0.5f) * w, v.getPaddingTop() + (cell / 3 + 0.5f) * h, 0);
        v.dispatchTouchEvent(e);
        // The event is recycled once dispatched, so the view must not keep it.
        e.recycle();
    }

    private static final int[] DIGITS = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4,
            R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9};

    /** Taps keys: a digit, '<' delete, '#' ok. */
    static void type(Activity a, String keys) {
        for (char k : keys.toCharArray()) {
            // Only '0'..'9', '<' and '#' are accepted; any other character indexes outside DIGITS
            // and throws. performClick returns false when the key has no click listener, which
            // fails the assert.
            int id = k == '<' ? R.id.del_btn : k == '#' ? R.id.ok_btn : DIGITS[k - '0'];
            assertTrue(a.findViewById(id).performClick());
        }
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }
}
