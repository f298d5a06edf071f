/*
 * Reads and writes the app lock settings, nearly all in one private SharedPreferences file named
 * PhoneMaster_AppLock, so methods that share a key (putString and saveString, getInt and
 * getIntWithDefault) see the same values. Methods using apply return at once and write to disk in
 * the background. The commit variants block until the write finishes and return whether it
 * succeeded. Only the pattern display flag lives in a separate file named pattern.
 */
package com.transsion.applock.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * AppLock配置SharedPreferences存取工具类
 */
public class AppPrefs {

    /**
     * 存取String类型配置
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("PhoneMaster_AppLock", Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Synchronous write; callers such as PasswordUtils log the returned flag to learn whether the
     * value reached disk.
     */
    public static boolean putStringCommit(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("PhoneMaster_AppLock", Context.MODE_PRIVATE);
        return preferences.edit().putString(key, value).commit();
    }

    public static String getStringWithDefault(Context context, String key, String defaultStr) {
        SharedPreferences preferences = context.getSharedPreferences("PhoneMaster_AppLock", Context.MODE_PRIVATE);
        // A null default becomes an empty string, so a missing key yields "" rather than null;
        // PasswordUtils relies on this when it passes null.
        if (defaultStr == null) {
            defaultStr = "";
        }
        return preferences.getString(key, defaultStr);
    }

    public static String getStringOrEmpty(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("PhoneMaster_AppLock", Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    /**
     * 存取Int类型配置
     */
    public static void putInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences("PhoneMaster_AppLock", Context.MODE_PRIVATE);
        preferences.edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultInt) {
        SharedPreferences preferences = context.getSharedPreferences("PhoneMaster_AppLock", Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultInt);
    }

    /**
     * 存取String类型配置（系统默认异步）
     */
    public static void saveString(Context context, String key, String value) {
        context.getSharedPreferences("PhoneMaster_AppLock", Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    public static String readString(Context context, String key) {
        return context.getSharedPreferences("PhoneMaster_AppLock", Context.MODE_PRIVATE)
                .getString(key, "");
    }

    /**
     * 存取Int类型配置
     */
    public static void saveInt(Context context, String key, int value) {
        context.getSharedPreferences("PhoneMaster_AppLock", Context.MODE_PRIVATE)
                .edit().putInt(key, value).apply();
    }

    public static boolean commitInt(Context context, String key, int value) {
        return context.getSharedPreferences("PhoneMaster_AppLock", Context.MODE_PRIVATE)
                .edit().putInt(key, value).commit();
    }

    public static int getIntWithDefault(Context context, String key, int defaultInt) {
        return context.getSharedPreferences("PhoneMaster_AppLock", Context.MODE_PRIVATE)
                .getInt(key, defaultInt);
    }

    /**
     * Returns -1 when the key was never written, so callers can tell an unset value from a stored
     * zero.
     */
    public static int getIntOrMinusOne(Context context, String key) {
        return context.getSharedPreferences("PhoneMaster_AppLock", Context.MODE_PRIVATE)
                .getInt(key, -1);
    }

    /**
     * Stored under COUNTDOWNTIMER with commit, so the boolean reports whether the time was
     * persisted before the caller continues.
     */
    public static boolean saveCountdownTimer(Context context, long time) {
        return context.getSharedPreferences("PhoneMaster_AppLock", Context.MODE_PRIVATE)
                .edit().putLong("COUNTDOWNTIMER", time).commit();
    }

    /**
     * Same as saveCountdownTimer, but under the LASTSHOWCOUNTTIME key.
     */
    public static boolean saveLastShowCountTime(Context context, long time) {
        return context.getSharedPreferences("PhoneMaster_AppLock", Context.MODE_PRIVATE)
                .edit().putLong("LASTSHOWCOUNTTIME", time).commit();
    }

    /**
     * 设置图案显示
     */
    public static void setPatternDisplay(Context context, boolean display) {
        // Kept in the pattern file, not PhoneMaster_AppLock, so isPatternDisplayed must read that
        // same file; it reads false until this is first called.
        context.getSharedPreferences("pattern", Context.MODE_PRIVATE).edit()
                .putBoolean("display", display).apply();
    }

    public static boolean isPatternDisplayed(Context context) {
        return context.getSharedPreferences("pattern", Context.MODE_PRIVATE)
                .getBoolean("display", false);
    }

    /**
     * 保存上次解锁错误时间
     */
    public static void saveLastErrorTime(Context context, long currentTime) {
        context.getSharedPreferences("PhoneMaster_AppLock", Context.MODE_PRIVATE)
                .edit().putLong("lasterrortime", currentTime).apply();
    }

    /**
     * 读取上次解锁错误时间
     */
    public static long getLastErrorTime(Context context) {
        // -1 means no unlock error time has been saved yet. saveLastErrorTime writes with apply,
        // yet a read right after it in the same process still sees the new value through the
        // in-memory preferences.
        return context.getSharedPreferences("PhoneMaster_AppLock", Context.MODE_PRIVATE)
                .getLong("lasterrortime", -1);
    }
}
