/*
 * Reports whether an active network exists and is available, returning false when the connectivity
 * service or the active network info is missing.
 */
package com.transsion.applock.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络相关工具类
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            isAvailable = networkInfo != null && networkInfo.isAvailable();
        }
        return isAvailable;
    }
}
