/*
 * A settings Preference subclass that adds no behaviour of its own; its only constructor hands the
 * context and XML attributes straight to Preference.
 */
package com.transsion.applock.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * The lock-policy row of the settings screen. It shows the chosen policy as its summary.
 */
public class LockPlocyPrefrence extends Preference {

    public LockPlocyPrefrence(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
