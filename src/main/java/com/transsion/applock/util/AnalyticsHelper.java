/*
 * Sends analytics events through a single FirebaseAnalytics instance created from the application
 * context when the class loads. Each logEvent call tags the user with a filter label and a fixed
 * event category before logging. It does nothing while the device is driven by the monkey test
 * tool.
 */
package com.transsion.applock.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.transsion.applock.AppLockApplication;

/**
 * 数据统计上报
 */
public class AnalyticsHelper {

    /**
     * Must stay declared above analytics, because static fields initialize in order and
     * getAnalytics reads this context.
     */
    private static Context appContext = AppLockApplication.getAppContext();

    private static FirebaseAnalytics analytics = getAnalytics();

    public static synchronized FirebaseAnalytics getAnalytics() {

        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(appContext);
        }
        return analytics;
    }

    private static boolean isUserMonkey() {
        return (ActivityManager.isUserAMonkey());
    }

    public static void logEvent(String event, String filterType, String value) {
        if (analytics != null && !isUserMonkey()) {
            Bundle bundle = new Bundle();
            if (null != value) {
                bundle.putString("value", value);
            }

            analytics.setUserProperty("FilterLabel", filterType);

            analytics.setUserProperty("EventCatagory", "AppLock");
            analytics.logEvent(event, bundle);
        }
    }

}
