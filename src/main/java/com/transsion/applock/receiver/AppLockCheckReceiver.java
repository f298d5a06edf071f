/*
 * Handles three broadcasts. A photo-flag change stores "lock" as the photo unlock flag, and
 * user-present is ignored. An app-check broadcast decides whether a confirm screen should appear.
 * For app checks, the alarm, secure camera and in-call activities, or a true hide_lock_window
 * extra, only dismiss open confirm locks. Otherwise the incoming intent itself is reused: it is
 * tagged with mode 2 and the top package, then handed to entryLock. entryLock starts the pattern
 * or password confirm activity that matches the stored "rlk_key_use_what" value.
 */
package com.transsion.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.transsion.applock.activity.ConfirmLockPasswordActivity;
import com.transsion.applock.activity.ConfirmLockPattenActivity;
import com.transsion.applock.util.AppLockHelper;
import com.transsion.applock.util.AppPrefs;

public class AppLockCheckReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.rlk.android.CHANGE_PHOTO_FLAG_RECEIVER")) {
            AppPrefs.putString(context, "photo_unlock_flag", "lock");
            return;
        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            return;
        } else if (action.equals("com.transsion.phonemaster.APP_CHECK_RECEIVER")) {
            context.getSharedPreferences("app_lock_list", Context.MODE_PRIVATE);

            String pkgName = intent.getStringExtra("rlk_app_lock_receiver_name");
            String className = intent.getStringExtra("rlk_app_lock_receiver_class");
            boolean hide = intent.getBooleanExtra("hide_lock_window", false);
            Log.i("AppLock_smy", "AppLockCheckReceiver->pkgName:" + pkgName + ", className:" + className);
            if (className != null && (className.equals("com.android.deskclock.alarms.AlarmActivity")
                    || className.equals("com.android.camera.SecureCameraActivity")
                    || className.equals("com.android.incallui.InCallActivity")
                    || className.equals("com.mediatek.camera.SecureCameraActivity")) || hide) {
                AppLockHelper.dismissConfirmLocks();
            } else {
                String flag = AppPrefs.getStringOrEmpty(context, "rlk_key_use_what");
                intent.putExtra("mode_flag_key", 2);
                intent.putExtra("top_activity_package_name", pkgName);
                // An empty stored type starts nothing; verifyUnlock treats that case as no lock
                // chosen yet. While confirmShowing is true, a second confirm screen is not
                // started.
                if (flag != null && !flag.equals("") && !AppLockHelper.confirmShowing) {
                    entryLock(context, flag, intent);
                }
            }
        }
    }

    /**
     * 锁屏
     */
    private void entryLock(Context context, String patternOrPwd, Intent intent) {
        // Existing attempt timers are dismissed before the new screen starts. A type matching
        // neither string starts nothing.
        AppLockHelper.dismissConfirmLocks();
        if (patternOrPwd.equals("rlk_pattern_string")) {
            Log.d("AppLockCheckReceiver", "onReceive: startConfirmLockPattenActivity");
            intent.setClass(context, ConfirmLockPattenActivity.class);
            // NEW_TASK is required because a receiver's context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (patternOrPwd.equals("rlk_password_string")) {
            Log.d("AppLockCheckReceiver", "onReceive: startConfirmLockPasswordActivity");
            intent.setClass(context, ConfirmLockPasswordActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
