/*
 * Pattern-screen counterpart of the lockout timer. release clears AppLockHelper's confirm flags,
 * fades the overlay out at most once, and, if an on-screen CountDownTimer exists, cancels it and
 * hands the rest of attemptTime to timingRunnable on this instance's handler. timingActive and
 * attemptTime are static, so the remaining time is shared by every instance and outlives the one
 * that started it. It ends by quitting the handler thread and releasing ConfirmLockPattenActivity.
 */
package com.transsion.applock.activity;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.transsion.applock.util.AppLockHelper;
import com.transsion.applock.util.ViewFadeOut;

/**
 * Holds the lock overlay and the attempt countdown. The timing fields are static, so they outlast
 * any one instance and are shared by all of them.
 */
public class PatternLockAttemptTimer {
    /**
     * A single shared instance slot; nothing in this class assigns it.
     */
    public static PatternLockAttemptTimer instance;
    private View overlayView;
    /**
     * True while overlayView is attached to windowManager.
     */
    private boolean overlayAdded;
    private WindowManager windowManager;
    private CountDownTimer countDownTimer;
    /**
     * Loop flag for timingRunnable; release sets it and the loop clears it when time runs out.
     */
    private static boolean timingActive = false;
    /**
     * Milliseconds of lockout still left.
     */
    private static long attemptTime = 0;
    private HandlerThread handlerThread;
    private Handler handler;

    // Counts the remaining attempt time down in one-second steps until it runs out.
    private static final Runnable timingRunnable = () -> {
        // The sleep comes before the check, so even 0 ms left takes one more second before the
        // loop stops.
        while (timingActive) {
            Log.d("demo_app_lock", "Thread is running ----attempTime:" + attemptTime);
            try {
                // An interrupt only logs; the loop then counts that pass as a full second.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e("demo_app_lock", "timingThread run error!");
            }
            // Counts down in whole seconds. Once less than 1000 ms is left, it clamps to 0 and
            // stops. Example: 2500, 1500, 500, then 0.
            if (attemptTime >= 1000) {
                attemptTime -= 1000;
            } else {
                attemptTime = 0;
                timingActive = false;
                break;
            }
        }
        Log.d("demo_app_lock", "Thread will stop! ----attempTime:" + attemptTime);
    };

    /**
     * Clears the helper flags. Fades the overlay out only once, because overlayAdded is cleared
     * before the fade. Then reposts the countdown from the remaining attemptTime.
     */
    public void release() {
        AppLockHelper.confirmShowing = false;
        AppLockHelper.hideTopInfo = false;
        if (overlayAdded && overlayView != null) {
            overlayAdded = false;
            ViewFadeOut.animateOutAndRemove(overlayView, windowManager);
        }
        if (countDownTimer != null) {
            // Stops the on-screen countdown so only the background loop changes attemptTime from
            // here on.
            countDownTimer.cancel();
            // Removing before posting keeps only one copy of the runnable queued on this handler.
            handler.removeCallbacks(timingRunnable);
            // Must be set before posting, or the loop exits on its first check.
            timingActive = true;
            handler.post(timingRunnable);
        }
        if (handlerThread != null) {
            // quitSafely still runs messages already due, so the countdown just posted is not
            // dropped.
            handlerThread.quitSafely();
        }
        // Done last, after the flags are cleared and the countdown has moved to the background.
        ConfirmLockPattenActivity.releaseActivity();
    }

}
