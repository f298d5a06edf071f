/*
 * Static helpers shared by the lock activities, receivers and service: global lock flags,
 * launching the confirm or choose-lock screens, and starting or stopping AppLockService from
 * stored settings. It also releases static activity instances and provides small UI and system
 * utilities. The master switch ("rlk_app_lock") and the lock type ("rlk_key_use_what") come from
 * AppPrefs. Per-app locks live in the "app_lock_list" preferences, where a package counts as
 * locked when its "<package>_is_locked" boolean is true. All flags are plain static fields with no
 * synchronization.
 */
package com.transsion.applock.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.transsion.applock.activity.AppLockActivity;
import com.transsion.applock.activity.AppLockSettings;
import com.transsion.applock.activity.BaseActivity;
import com.transsion.applock.activity.ChooseLockGeneric;
import com.transsion.applock.activity.ConfirmLockPasswordActivity;
import com.transsion.applock.activity.ConfirmLockPattenActivity;
import com.transsion.applock.activity.GPMainActivity;
import com.transsion.applock.activity.GPSettingsActivity;
import com.transsion.applock.activity.PasswordLockAttemptTimer;
import com.transsion.applock.activity.PatternLockAttemptTimer;
import com.transsion.applock.activity.MainActivity;
import com.transsion.applock.activity.SecurityQuestionActivity;
import com.transsion.applock.service.AppLockService;
import com.transsion.applocknprotect.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class AppLockHelper {

    private static boolean locked = false;
    public static boolean hideTopInfo = false;
    public static boolean pendingLock = false;
    /**
     * Read by AppLockCheckReceiver: while true, an app-check broadcast does not start another
     * confirm screen.
     */
    public static boolean confirmShowing = false;
    public static boolean forceLock = false;

    public static boolean isLocked() {
        return locked;
    }

    public static void setLocked(boolean locked) {
        AppLockHelper.locked = locked;
    }

    /**
     * With a launcher component, the HOME intent targets that activity directly. Otherwise the
     * system resolves it, which may show a chooser when several home apps exist.
     */
    public static void goBackToLauncher(Context context, ComponentName mLauncher) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (mLauncher != null) {
            homeIntent.setComponent(mLauncher);
            context.startActivity(homeIntent);
        } else {
            Log.e("zhuwei_app_lock", "goBackToLauncher mLauncher == null!");
            context.startActivity(homeIntent);
        }
    }

    /**
     * fromTag is ignored; this behaves exactly like goBackToLauncher.
     */
    public static void goBackToLauncherWithTag(Context context, String fromTag, ComponentName mLauncher) {
        goBackToLauncher(context, mLauncher);
    }

    /**
     * Only packages that own a launcher activity are checked, so a stored flag for any other
     * package never counts. It returns on the first locked match. A package with several launcher
     * activities is looked up once per activity.
     */
    public static boolean hasLockedApp(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> installedApps = packageManager.queryIntentActivities(main, 0);
        SharedPreferences lockedApps = context.getSharedPreferences("app_lock_list", Context.MODE_PRIVATE);
        for (ResolveInfo ri : installedApps) {
            String pkgName = ri.activityInfo.packageName;
            if (lockedApps.getBoolean(pkgName + "_is_locked", false)) {
                Log.i("zhuwei_app_lock", "any app locked return true! firest locked app is:" + pkgName);
                return true;
            }
        }

        return false;
    }

    /**
     * Starts the service only when the switch equals "lock_on" and hasLockedApp is true. Every
     * other case, including an empty setting, stops it. startService is used on every API level
     * here.
     */
    public static void toggleAppLockService(boolean hasLockedApp, Context context) {

        String flag = AppPrefs.getStringOrEmpty(context, "rlk_app_lock");
        boolean isLockOn = "lock_on".equals(flag);

        Intent serviceIntent = new Intent("com.rlk.android.FOREGROUND_SERVICE");
        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        serviceIntent.setClass(context, AppLockService.class);
        if (isLockOn && hasLockedApp) {
            context.startService(serviceIntent);
            Log.i("AppLock_smy", "startService");
        } else {
            context.stopService(serviceIntent);
            Log.i("AppLock_smy", "stopService");
        }
    }

    /**
     * Starts the confirm screen for the stored type, with mode 1 and request code 110. When no
     * type is stored, it starts ChooseLockGeneric with request code 3, so results return to the
     * calling activity under 110 or 3. An unrecognised stored type starts nothing.
     */
    public static void verifyUnlock(Activity activity) {
        String flag = AppPrefs.getStringOrEmpty(activity, "rlk_key_use_what");
        Intent intent = new Intent();
        intent.putExtra("start_form_self", true);
        if (flag == null || flag.equals("")) {
            startChooseLockActivity(activity);
        } else {
            if ("rlk_pattern_string".equals(flag)) {
                intent.putExtra("mode_flag_key", 1);
                intent.setClass(activity, ConfirmLockPattenActivity.class);
                activity.startActivityForResult(intent, 110);
                // Called right after starting the activity so the fade animations apply to this
                // transition.
                activity.overridePendingTransition(R.anim.applock_ad_fade_in, R.anim.applock_ad_fade_out);
            } else if ("rlk_password_string".equals(flag)) {
                intent.putExtra("mode_flag_key", 1);
                intent.setClass(activity, ConfirmLockPasswordActivity.class);
                activity.startActivityForResult(intent, 110);
                activity.overridePendingTransition(R.anim.applock_ad_fade_in, R.anim.applock_ad_fade_out);
            }
        }
    }

    public static void startChooseLockActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ChooseLockGeneric.class);
        intent.putExtra("mode_flag_key", 1);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Finishes or refreshes the static activity instances and drops the static references to the
     * settings and attempt-timer objects. The timers are only nulled here; they are not released
     * the way dismissConfirmLocks does it.
     */
    public static void clearActivityReferences() {
        MainActivity.finishMainActivity();
        AppLockActivity.refreshLockedApps();
        ChooseLockGeneric.finishExistingInstance();
        SecurityQuestionActivity.finishSecurityQuestion();
        GPMainActivity.refreshActivity();
        GPSettingsActivity.finishExistingInstance();
        if (AppLockSettings.instance != null) {
            AppLockSettings.instance = null;
        }

        if (PatternLockAttemptTimer.instance != null) {
            PatternLockAttemptTimer.instance = null;
        }

        if (PasswordLockAttemptTimer.instance != null) {
            PasswordLockAttemptTimer.instance = null;
        }
    }

    /**
     * Releases the pattern timer and resets the password timer when they exist, but keeps both
     * static references. AppLockCheckReceiver calls this both before showing a confirm screen and
     * instead of showing one.
     */
    public static void dismissConfirmLocks() {
        if (PatternLockAttemptTimer.instance != null) {
            Log.i("Constant.TAG_SMY", "confirmLockPattern != null");
            PatternLockAttemptTimer.instance.release();
        }

        if (PasswordLockAttemptTimer.instance != null) {
            PasswordLockAttemptTimer.instance.reset();
        }
    }


    /**
     * 判断是否有指纹可用
     */
    public static boolean isFingerprintAvailable(Context context) {
        // Needs a non-null context, the fingerprint permission, detected hardware and at least one
        // enrolled fingerprint. The permission is checked first, and the && chain stops at the
        // first failure.
        if (context != null) {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            return context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED && ((fingerprintManager != null)
                    && (fingerprintManager.isHardwareDetected())
                    && (FingerprintUtils.getEnrolledFingerprints(fingerprintManager).size() > 0));
        }
        return false;

    }

    /**
     * Anchors the dialog to the bottom edge, full width and as tall as its content.
     */
    public static void setDialogBottomLayout(Dialog d) {
        Window window = d.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Does nothing below API 26. From API 26 the channel is created first, and foreground is
     * entered only when that succeeds, so a missing NotificationManager leaves the service without
     * a foreground notification.
     */
    public static void startForegroundCompat(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!createNotificationChannel(service, "master_applock_service")) {
                return;
            }
            Notification notification = new Notification.Builder(service.getApplicationContext(), "master_applock_service").build();
            service.startForeground(-1, notification);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static boolean createNotificationChannel(Service service,String channelId) {
        // Registers a low-importance channel named "Core Service". Creating a channel with an
        // existing id updates it, so repeat calls do not fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Core Service";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            NotificationManager notificationMgr = (NotificationManager) service.getSystemService(Service.NOTIFICATION_SERVICE);
            if (notificationMgr == null) {
                Log.e("zhuwei_app_lock", "createNotificationChannel fail");
                return false;
            } else {
                notificationMgr.createNotificationChannel(notificationChannel);
                return true;
            }
        }
        return false;
    }

    /**
     * This is a plain substring test on the foreground package. For example,
     * "com.android.launcher3" contains "launch" and returns true, and so would any other package
     * containing that text.
     */
    public static boolean isHidden(Context context) {
        String top = ForegroundAppTracker.getInstance(context).getTopAppPackage();
        Log.d("zhuwei_app_lock", "isHidden: top = " + top);
        return top.contains("launch");
    }

    /**
     * Finishes the activity only if it is still alive. A null reference, a collected activity or a
     * destroyed one is ignored.
     */
    public static void finishActivity(WeakReference<BaseActivity> weakReference) {
        if (weakReference != null) {
            BaseActivity activity = weakReference.get();
            if (activity != null && !activity.isDestroyed()) {
                Log.d("zhuwei_app_lock", "finishActiviy: " + activity.getClass().getName());
                activity.finish();
            }
        }
    }

    /**
     * Same checks as finishActivity, for any Activity type.
     */
    public static void finishActivityRef(WeakReference<Activity> weakReference) {
        if (weakReference != null) {
            Activity activity = weakReference.get();
            if (activity != null && !activity.isDestroyed()) {
                Log.d("zhuwei_app_lock", "finishActiviy: " + activity.getClass().getName());
                activity.finish();
            }
        }
    }

    /**
     * Returns the app's own versionName, or null when the package lookup throws.
     */
    public static String getVersionName(Context cxt) {
        String version = null;
        try {
            version = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("zhuwei_app_lock", e.getMessage());
        }
        return version;
    }

    public static void clearConfirmActivities() {
        ConfirmLockPasswordActivity.releaseActivity();
        ConfirmLockPattenActivity.releaseActivity();
    }

    /**
     * 将drawable 转为bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            try {
                Bitmap drawn = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(drawn);
                // draw paints into the drawable's bounds, so without setBounds it would paint into
                // empty bounds and leave the bitmap blank.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                drawable.draw(canvas);
                bitmap = drawn;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
