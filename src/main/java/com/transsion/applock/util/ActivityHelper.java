/*
 * Hides the action bar of a screen that draws its own title row, doing nothing when the theme
 * gives it none.
 */
package com.transsion.applock.util;

import android.app.ActionBar;
import android.app.Activity;

/**
 * For the screens that draw their own title row (tv_action_title, last_step) inside their layout.
 */
public class ActivityHelper {

    /**
     * Hides the theme's action bar, so only the screen's own title row shows.
     */
    public static void initActivity(Activity activity) {
        ActionBar actionBar = activity.getActionBar();
        // Themes without an action bar return null here, and nothing needs hiding then.
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}
