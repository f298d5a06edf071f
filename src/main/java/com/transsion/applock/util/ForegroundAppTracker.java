/*
 * Finds the app in the foreground from usage statistics, through one process-wide instance created
 * on the first getInstance call. getTopAppPackage asks UsageStatsManager for the stats of the last
 * two seconds and returns the package with the latest last-used time. The query depends on the
 * usage access that UsageAccessUtils checks.
 */
package com.transsion.applock.util;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;

/**
 * 检测前台应用辅助类
 */
public class ForegroundAppTracker {

    private UsageStatsManager usageStatsManager;

    private static SharedPreferences prefs;

    private static ForegroundAppTracker instance;

    private ForegroundAppTracker(Context context) {
        if (usageStatsManager == null) {
            // The application context is used so that the singleton does not keep an activity
            // alive.
            usageStatsManager = (UsageStatsManager) context.getApplicationContext()
                    .getSystemService(Context.USAGE_STATS_SERVICE);
            prefs = context.getApplicationContext().getSharedPreferences(
                    "app_lock_list", Context.MODE_PRIVATE);
        }
    }

    public static synchronized ForegroundAppTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ForegroundAppTracker(context);
        }

        return instance;
    }

    /**
     * 检测当前前台应用
     */
    public String getTopAppPackage() {
        String recentTopApp = "";
        UsageStats recentStats = null;
        long endTime = System.currentTimeMillis();
        // For an end time of 10,000 ms, the query window runs from 8,000 to 10,000 ms.
        long beginTime = endTime - 1000 * 2;

        // We get usage stats for the last 2 seconds
        List<UsageStats> stats = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_BEST, beginTime, endTime);

        // Find the most recently used stats
        if (stats != null && !stats.isEmpty()) {

            for (final UsageStats st : stats) {
                // The strict comparison keeps the first entry on a tie, and an empty or null
                // result leaves the empty string as the answer.
                if (recentStats == null
                        || recentStats.getLastTimeUsed() < st.getLastTimeUsed()) {
                    recentStats = st;
                }
            }
            if (recentStats != null) {
                recentTopApp = recentStats.getPackageName();
            }

            if (DebugConfig.enabled) {
                Log.d("UsageStatsHelper", "getLauncherTopApp: recentStats: " + recentTopApp);
            }
        }

        return recentTopApp;
    }

}
