/*
 * Drops the lockout overlay and moves the remaining lockout countdown onto a plain background
 * loop. reset clears AppLockHelper's confirm flags, fades the overlay out at most once, cancels
 * the on-screen CountDownTimer and posts timerRunnable to this instance's handler, which keeps
 * reducing remainingMillis by one second per second. Because remainingMillis and timing are
 * static, the count survives the instance and is seen by every instance. It ends by quitting the
 * handler thread and releasing ConfirmLockPasswordActivity.
 */
package com.transsion.applock.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.transsion.applock.util.AppLockHelper;
import com.transsion.applock.util.ViewFadeOut;

/**
 * Holds the lockout overlay and countdown. remainingMillis and timing are statics shared by all
 * instances.
 */
@TargetApi(Build.VERSION_CODES.M)
public class PasswordLockAttemptTimer {

    /**
     * A single shared instance slot; nothing in this class assigns it.
     */
    public static PasswordLockAttemptTimer instance;
    /**
     * Milliseconds of lockout left, counted down by timerRunnable.
     */
    private static long remainingMillis = 0L;
    /**
     * Loop flag for timerRunnable; cleared by the loop itself when the time runs out.
     */
    private static boolean timing = false;

    private WindowManager windowManager;
    private View overlayView;
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * True while overlayView is attached; cleared before the fade so a second reset does not
     * remove it again.
     */
    private boolean overlayShown;

    private CountDownTimer countDownTimer;

    /**
     * Clears the confirm flags, fades the overlay out once, and hands the countdown to
     * timerRunnable before quitting the thread.
     */
    public void reset() {
        AppLockHelper.confirmShowing = false;
        AppLockHelper.hideTopInfo = false;
        if (overlayShown && overlayView != null) {
            overlayShown = false;
            ViewFadeOut.animateOutAndRemove(overlayView, windowManager);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Dropping any queued copy first keeps only one countdown loop posted on this handler.
            handler.removeCallbacks(timerRunnable);
            // Must be true before posting, or the loop exits at once.
            timing = true;
            handler.post(timerRunnable);
        }
        if (handlerThread != null) {
            // quitSafely lets messages already due, such as the countdown just posted, still run
            // before the looper stops.
            handlerThread.quitSafely();
        }
        ConfirmLockPasswordActivity.releaseActivity();
    }

    /**
     * Static so it carries no reference to an instance and works only on the static fields.
     */
    private static final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Subtracts 1000 ms per second slept; when less than 1000 remains, it clamps to 0 and
            // stops. Example: 2500 → 1500 → 500 → 0.
            while (timing) {
                Log.d("zhuwei_app_lock", "Thread is running ----attempTime:"
                        + remainingMillis);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.e("zhuwei_app_lock", "mTimingThread run error!");
                }
                // Checked after each sleep, so the loop always waits one second before it can
                // stop.
                if (remainingMillis < 1000) {
                    remainingMillis = 0;
                    timing = false;
                    break;
                }
                remainingMillis -= 1000;
            }

            Log.d("zhuwei_app_lock","Thread will stop! ----attempTime:" + remainingMillis);
        }
    };

}
