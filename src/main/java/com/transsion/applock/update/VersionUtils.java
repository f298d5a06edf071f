/*
 * Static helpers that read the installed app's version name and compare dotted version strings
 * numerically, part by part.
 */
package com.transsion.applock.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class VersionUtils {

    private static final String tag = VersionUtils.class.getSimpleName();

    public static String getVersionName(Context context) {
        // Stays null when the package manager cannot find this package.
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(tag, e.getMessage());
        }

        return versionName;
    }

    /**
     * Returns true only when currentVersion is lower: parts are compared as integers from left to
     * right, so 1.9 against 1.10 is true and 2.0 against 1.9 is false; a non-numeric compared
     * part, as in 1.0-beta against 1.1, gives false.
     */
    public static boolean isOlderVersion(String currentVersion, String serverVersion) {
        // split takes a regular expression, so the dot is escaped; 1.2.3 becomes three parts.
        String[] currentVersionNames = currentVersion.split("\\.");
        String[] serverVersionNames = serverVersion.split("\\.");
        int length = Math.min(currentVersionNames.length, serverVersionNames.length);
        for (int index = 0; index < length; index++) {
            try {
                int cVersion = Integer.parseInt(currentVersionNames[index]);
                int sVersion = Integer.parseInt(serverVersionNames[index]);
                if (cVersion < sVersion) {
                    return true;
                } else if (cVersion > sVersion) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        // equal common parts: older only when the current version has fewer parts
        int diff = currentVersionNames.length - serverVersionNames.length;
        return diff < 0;
    }
}
