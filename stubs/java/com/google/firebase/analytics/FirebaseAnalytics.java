/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics), which cannot
 * be used in this build. It sends nothing anywhere; it only writes what it is given to the log.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Analytics entry point as seen by the app: one shared instance that records user properties and
 * events. Every call is logged under the tag "FirebaseAnalytics" at debug level.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    /**
     * Returns the one shared instance, creating it on the first call. The context is not used, so
     * a null context is accepted.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Logs the property name and value. A null value stands for clearing the property.
     */
    public void setUserProperty(String name, String value) {
        Log.d(TAG, "setUserProperty " + name + "=" + value);
    }

    /**
     * Logs the event name and its parameters; params may be null.
     */
    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "logEvent " + name + " " + params);
    }
}
