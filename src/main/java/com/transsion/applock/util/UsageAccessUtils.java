/*
 * Checks whether the app may read usage statistics, and opens the system Usage Access settings
 * screen from an activity or a fragment so the user can grant it.
 */
package com.transsion.applock.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class UsageAccessUtils {

    public static boolean hasUsageAccess(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());
            // MODE_DEFAULT means the op was never set for this app, so the manifest permission
            // decides; any other mode counts only if it is MODE_ALLOWED.
            if (mode == AppOpsManager.MODE_DEFAULT) {
                return (context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                        == PackageManager.PERMISSION_GRANTED);
            }
            return (mode == AppOpsManager.MODE_ALLOWED);
        }
        return false;
    }

    public static void requestUsageAccess(Activity activity, int requestCode) {
        // FLAG_ACTIVITY_NO_HISTORY drops the settings screen from the back stack once the user
        // leaves it, and requestCode comes back in onActivityResult.
        activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY),  requestCode);
    }

    public static void requestUsageAccessFromFragment(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY), requestCode);
    }
}
