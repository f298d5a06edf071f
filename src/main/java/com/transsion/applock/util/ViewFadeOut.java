/*
 * Slides a window view 10800 pixels to the right while fading it to 60% opacity over 500 ms, then
 * hides it and removes it from the WindowManager.
 */
package com.transsion.applock.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

/**
 * View平移渐隐后从WindowManager移除
 */
public class ViewFadeOut {

    public static void animateOutAndRemove(final View view, final WindowManager windowManager) {
        ObjectAnimator animatorTranslation = ObjectAnimator.ofFloat(view, "translationX", 0, 10800f);
        animatorTranslation.setInterpolator(new LinearInterpolator());
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.6f);
        AnimatorSet animatorSet = new AnimatorSet();
        // The set's duration overrides both animators, so they run together for 500 ms.
        animatorSet.setDuration(500);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Log.i("AppLock_kxt", "AnimatorOut end");
                view.setVisibility(View.GONE);
                // The view must have been added through this WindowManager, or removeView throws
                // IllegalArgumentException.
                windowManager.removeView(view);
            }
        });
        animatorSet.play(animatorTranslation).with(animatorAlpha);
        animatorSet.start();
    }

}
