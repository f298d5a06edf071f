/*
 * Backs the app lock settings screen. It binds eight clickable rows and three switches, and keeps
 * them in step with values stored through AppPrefs and a few named SharedPreferences files.
 * onStart reloads the lock, lock policy, pattern and fingerprint rows from storage. onResume asks
 * the user to unlock again when the lock is on, except on the first resume after creation and
 * after a child screen returns RESULT_OK. Turning the lock on needs usage access: the permission
 * dialog sends the user to system settings with request code 555, and onActivityResult then either
 * prompts again or enables the lock. Most lock-state changes go through setAppLockEnabled, which
 * writes the state, updates the main switch and label, and starts or stops the lock service.
 */
package com.transsion.applock.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.transsion.applock.receiver.MenuAndHomeReceiver;
import com.transsion.applock.update.CheckUpdateTask;
import com.transsion.applock.util.AnalyticsHelper;
import com.transsion.applock.util.AppLockHelper;
import com.transsion.applock.util.AppPrefs;
import com.transsion.applock.util.FingerprintUtils;
import com.transsion.applock.util.NetworkUtils;
import com.transsion.applock.util.UsageAccessUtils;
import com.transsion.applock.widget.ToastHelper;
import com.transsion.applocknprotect.R;
import transsion.widgetslib.dialog.PromptDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GPSettingsActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Held weakly so the static field does not keep a destroyed activity in memory; set in
     * onCreate and read by finishExistingInstance.
     */
    private static WeakReference<GPSettingsActivity> activityRef = null;

    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs should close, such as when the
     * home key is pressed; this is registered in onCreate and paired with unregisterCloseReceiver
     * in onDestroy.
     */
    private void registerCloseReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.registerReceiver(closeDialogReceiver, intentFilter);
    }

    private void unregisterCloseReceiver() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this relies on onCreate having run registerCloseReceiver.
        if (closeDialogReceiver != null) {
            unregisterReceiver(closeDialogReceiver);
        }
    }

    private MenuAndHomeReceiver closeDialogReceiver = new MenuAndHomeReceiver();

    private final String keyAppLockSwitch = "key_app_lock_switch";
    private final String keyDisplayPatternSwitch = "key_display_pattern_switch";
    private final String keySetAppLockPassword = "key_set_app_lock_password";
    private final String keySetLockApps = "key_set_lock_apps";
    private final String keyLockPolicy = "key_lock_ploy";
    private final String keySetSecurityQuestion = "key_set_security_question";

    /**
     * What codes handled by messageHandler.
     */
    private final int MSG_UPDATE_LOCK_STATE = 1;
    private final int MSG_ENABLE_SWITCH = 2;

    private Switch appLockSwitch;
    private TextView appLockStatusText;
    private SwitchPreference lockSwitchPreference;
    private PromptDialog reminderDialog;
    private SharedPreferences sharedPreferences;
    private Switch patternVisibleSwitch;
    private Switch fingerprintSwitch;
    /**
     * False until the first onResume after creation, and reset whenever a child screen returns
     * RESULT_OK; while it is false, the next resume only sets it to true and skips the unlock
     * prompt.
     */
    private boolean resumedOnce;
    private boolean hasLockedApps = false;
    private TextView lockPolicyText;
    private RelativeLayout itemAppLock;
    private RelativeLayout itemPatternVisible;
    private RelativeLayout itemFingerprint;
    private RelativeLayout itemAppLockList;
    private RelativeLayout itemModifyEncryption;
    private RelativeLayout itemSecurityQuestion;
    private RelativeLayout itemLockPolicy;
    private RelativeLayout itemVersion;
    private TextView versionText;

    /**
     * Holds the most recent lock-toggle or lock-policy dialog.
     */
    private PromptDialog currentDialog;

    private Context context;

    private CheckUpdateTask versionCheckTask;


    /**
     * MSG_UPDATE_LOCK_STATE re-reads whether any app is locked and re-syncs the main switch from the
     * stored lock state. MSG_ENABLE_SWITCH re-enables the preference only if one was assigned.
     */
    private Handler messageHandler = new Handler(){
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_LOCK_STATE:
                    hasLockedApps = AppLockHelper.hasLockedApp(GPSettingsActivity.this);
                    updateAppLockState();
                    break;
                case MSG_ENABLE_SWITCH:
                    if(null!=lockSwitchPreference) {
                        lockSwitchPreference.setEnabled(true);
                    }
                    break;
            }
        }
    };


    /**
     * setContentView must run before bindViews, because findViewById returns null until the layout
     * is inflated. The custom action bar view must also be set before its title and back-arrow
     * views can be found. The back arrow sets RESULT_OK with no extras, unlike the home menu item,
     * which adds the locked-app count.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_gp_setting);
        bindViews();
        ActionBar mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(R.layout.applock_actionbar);
            TextView titleItem = (TextView) findViewById(R.id.tv_action_title);
            titleItem.setText(R.string.applock_app_settings);

            ImageView stepItem = (ImageView) findViewById(R.id.last_step);
            stepItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
        context = GPSettingsActivity.this;
        // Starting false means the first onResume after creation does not ask for an unlock;
        // checkLockOnResume flips it to true.
        resumedOnce = false;
        activityRef = new WeakReference<GPSettingsActivity>(GPSettingsActivity.this);
        registerCloseReceiver();
    }

    /**
     * Each row routes its click to onClick, which tells the rows apart by view identity. The
     * pattern and fingerprint switches also report direct toggles to onCheckedChanged.
     */
    private void bindViews(){
        itemAppLock = (RelativeLayout) findViewById(R.id.item_01);
        itemPatternVisible = (RelativeLayout) findViewById(R.id.item_02);
        itemFingerprint = (RelativeLayout) findViewById(R.id.item_03);
        itemAppLockList = (RelativeLayout) findViewById(R.id.item_04);
        itemModifyEncryption = (RelativeLayout) findViewById(R.id.item_05);
        itemSecurityQuestion = (RelativeLayout) findViewById(R.id.item_06);
        itemLockPolicy = (RelativeLayout) findViewById(R.id.item_07);
        itemVersion = (RelativeLayout) findViewById(R.id.item_08);

        itemAppLock.setOnClickListener(this);
        itemPatternVisible.setOnClickListener(this);
        itemFingerprint.setOnClickListener(this);
        itemAppLockList.setOnClickListener(this);
        itemModifyEncryption.setOnClickListener(this);
        itemSecurityQuestion.setOnClickListener(this);
        itemLockPolicy.setOnClickListener(this);
        itemVersion.setOnClickListener(this);

        lockPolicyText = (TextView) findViewById(R.id.text_07_sub);
        appLockStatusText = (TextView) findViewById(R.id.text_01);
        versionText = (TextView) findViewById(R.id.text_08_sub);
        // The label is the current-version string, then " v", then the name returned by
        // AppLockHelper.getVersionName.
        versionText.setText(getString(R.string.applock_current_version)+" v"+AppLockHelper.getVersionName(GPSettingsActivity.this));

        appLockSwitch = (Switch) findViewById(R.id.switch_01);

        patternVisibleSwitch = (Switch) findViewById(R.id.switch_02);
        fingerprintSwitch = (Switch) findViewById(R.id.switch_03);
        patternVisibleSwitch.setOnCheckedChangeListener(this);
        fingerprintSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * The main switch shows on only if the stored state is lock_on and usage access is still
     * granted. If access was revoked, setAppLockEnabled(false) also writes lock_off and stops the
     * service, so the stored state follows the permission.
     */
    private void refreshState() {
        setAppLockEnabled(isAppLockOn() && UsageAccessUtils.hasUsageAccess(this));
        updateLockPolicyText();
        updatePatternRow();
        updateFingerprintRow();
    }

    /**
     * The row appears only when the stored unlock method is "rlk_pattern_string". A checked switch
     * means the pattern path is hidden, so the switch shows the inverse of isPatternDisplayed.
     */
    private void updatePatternRow() {
        String currentWay = AppPrefs.getStringWithDefault(this, "rlk_key_use_what", null);
        if (currentWay != null && currentWay.equals("rlk_pattern_string")) {
            itemPatternVisible.setVisibility(View.VISIBLE);
            boolean displayed = AppPrefs.isPatternDisplayed(this);
            // If the checked state changes, onCheckedChanged runs and writes back the same display
            // value. It logs nothing, because the switch is not pressed.
            patternVisibleSwitch.setChecked(!displayed);
        } else {
            itemPatternVisible.setVisibility(View.GONE);
        }
    }

    /**
     * The row shows only when fingerprint unlock is available. The "fp_1st_show" flag makes the
     * show event log once, and only while the network is up; offline, the flag stays 0 and the
     * event is logged on a later refresh.
     */
    private void updateFingerprintRow(){
        if (AppLockHelper.isFingerprintAvailable(this)) {
            itemFingerprint.setVisibility(View.VISIBLE);
            // A change here fires onCheckedChanged, which saves the same value again without
            // logging.
            fingerprintSwitch.setChecked(isFingerprintUsed());
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())
                    && AppPrefs.getIntWithDefault(this, "fp_1st_show", 0) == 0) {
                AnalyticsHelper.logEvent("SettingFingerprintShow", "Settings", null);
                AppPrefs.saveInt(this, "fp_1st_show", 1);
            }
        } else {
            itemFingerprint.setVisibility(View.GONE);
        }
    }


    /**
     * With no stored policy, or a stored policy equal to the localized text of
     * applock_encrypt_after_lock_screen, the label shows that text. Otherwise it shows the
     * applock_lock_ploy entry at the index saved under "lockplocy" by the policy dialog,
     * defaulting to 0. For example, a saved index of 1 shows the second entry.
     */
    private void updateLockPolicyText() {
        String lockPolicy = AppPrefs.getStringWithDefault(this, "rlk_lock_ploy", null);
        if (null != lockPolicy) {
            boolean isEncryptAfterLockScreen = lockPolicy
                    .equals(getString(R.string.applock_encrypt_after_lock_screen));
            SharedPreferences sp = getSharedPreferences("lockplocy", Context.MODE_PRIVATE);
            if (!isEncryptAfterLockScreen) {
                int which = sp.getInt("lockplocy", 0);
                CharSequence[] items = getResources().getTextArray(R.array.applock_lock_ploy);
                lockPolicyText.setText(items[which]);
            } else {
                lockPolicyText.setText((R.string.applock_encrypt_after_lock_screen));
            }
        } else {
            lockPolicyText.setText(R.string.applock_encrypt_after_lock_screen);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The home item returns the locked launcher-app count in "app_locked_count" when the
            // lock is on, and -1 when it is off, so the caller can tell "off" apart from "on with
            // zero apps".
            case android.R.id.home:
                Intent intent = new Intent();
                String lockState = AppPrefs.getStringWithDefault(this,
                        "rlk_app_lock", "lock_off");
                if ("lock_on".equals(lockState)) {
                    int lockedCount = countLockedApps();
                    intent.putExtra("app_locked_count", lockedCount);
                } else {
                    intent.putExtra("app_locked_count", -1);
                }
                setResult(RESULT_OK, intent);
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Refreshing on every start makes changes made in child screens or in system settings show up
     * on return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refreshState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("jdoe-505_MainActivity", "onResume: ");
        checkLockOnResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterCloseReceiver();
    }

    /**
     * The user must unlock again only on a resume that is neither the first one nor one following
     * a RESULT_OK child. For example, opening the screen sets resumedOnce without a prompt, and
     * returning from the home screen then prompts. After verifyUnlock, the "fingerDialog" flag in
     * the "finger" file is cleared; commit writes it synchronously.
     */
    private void checkLockOnResume() {
        String lock = AppPrefs.getStringWithDefault(this, "rlk_app_lock", null);
        String lockStatus = (lock == null ? "" : lock);
        boolean isLockOn = lockStatus
                .equals("lock_on");
        if (resumedOnce && isLockOn) {
            Log.d("jdoe-505_MainActivity", "onResume: loadConfirmWindow");
            AppLockHelper.verifyUnlock(this);
            sharedPreferences = getApplicationContext().getSharedPreferences(
                    "finger", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("fingerDialog", false);
            editor.commit();
        } else {
            resumedOnce = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before the matching onResume, so clearing the flag here keeps
        // checkLockOnResume from prompting when a child screen ends with RESULT_OK.
        if (resultCode == RESULT_OK) {
            resumedOnce = false;
        }
        // 555 is the request code that showPermissionDialog passes when it opens the usage-access
        // settings.
        if (requestCode == 555) {
            if (!UsageAccessUtils.hasUsageAccess(this)) {// still no permission
                showPermissionDialog();
                // Writes lock_off straight to storage; the switch and label are not touched here.
                AppPrefs.putString(this, "rlk_app_lock",
                        "lock_off");
            } else {
                onPermissionGranted();
            }
        }
    }

    /**
     * Plain back also reports RESULT_OK, but with no locked-count extra.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Counts distinct packages among launcher activities whose "<package>_is_locked" flag is true
     * in the "app_lock_list" file. A package with several launcher activities appears once per
     * activity in the query, so pkgList ensures it is counted once. For example, entries A, A and
     * B, with only A locked, give 1. Locked packages that have no launcher activity are not
     * counted.
     */
    private int countLockedApps() {
        int res = 0;
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> pkgList = new ArrayList<String>();
        List<ResolveInfo> mAppListAll = packageManager.queryIntentActivities(intent, 0);
        SharedPreferences sharedPreferences = getSharedPreferences("app_lock_list",
                Context.MODE_PRIVATE);
        for (ResolveInfo mResolveInfo : mAppListAll) {
            boolean isLocked = sharedPreferences.getBoolean(
                    mResolveInfo.activityInfo.packageName + "_is_locked", false);
            if (isLocked) {
                if (!pkgList.contains(mResolveInfo.activityInfo.packageName)) {
                    pkgList.add(mResolveInfo.activityInfo.packageName);
                    res++;
                }
            }
        }
        return res;
    }

    /**
     * Reapplies the stored state. Because setAppLockEnabled writes the same value back, the
     * visible effect is refreshing the switch, the label and the service.
     */
    private void updateAppLockState() {
        String lock = AppPrefs.getStringWithDefault(this, "rlk_app_lock", null);
        String lockStatus = (lock == null ? "" : lock);
        boolean isAllLockOn = lockStatus
                .equals("lock_on");
        Log.d("lihua_app_lock", "AppLockSettings isAllLockOn->"
                + isAllLockOn + ", change switch state!");
        setAppLockEnabled(isAllLockOn);
    }

    /**
     * Turning the lock on stores lock_on, but the service runs only if at least one app is locked.
     * For example, turning it on with no locked apps stores lock_on and checks the switch, yet the
     * service is toggled off. Turning it off always stops the service.
     */
    private void setAppLockEnabled(boolean on) {
        if(on) {
            AppPrefs.putString(this, "rlk_app_lock", "lock_on");
            appLockSwitch.setChecked(true);
            appLockStatusText.setText(getString(R.string.applock_app_lock_on));
            boolean serviceOn = AppLockHelper.hasLockedApp(this);
            AppLockHelper.toggleAppLockService(serviceOn, this);
        } else{
            AppPrefs.putString(this, "rlk_app_lock", "lock_off");
            appLockSwitch.setChecked(false);
            appLockStatusText.setText(getString(R.string.applock_app_lock_off));
            AppLockHelper.toggleAppLockService(false, this);
        }
        // "photo_unlock_flag" mirrors the lock state only when the gallery package is in the lock
        // list; otherwise that flag is left unchanged.
        SharedPreferences sp = getSharedPreferences("app_lock_list",MODE_PRIVATE);
        boolean isGalleryLocked = sp.getBoolean("com.android.gallery3d_is_locked", false);
        if(isGalleryLocked){
            AppPrefs.putString(this,
                    "photo_unlock_flag",
                    on ? "lock" : "unlock");
        }
    }

    /**
     * Views are matched by identity against the bound rows; a view that matches none is ignored.
     */
    @Override
    public void onClick(View v){
        if(v == itemAppLock){
            toggleAppLock();
        }else if(v == itemPatternVisible){
            togglePatternVisible();
        }else if(v == itemFingerprint){
            toggleFingerprint();
        }else if(v == itemAppLockList){
            openAppLockList();
        }else if(v == itemModifyEncryption){
            openModifyEncryption();
        }else if(v == itemSecurityQuestion){
            openSecurityQuestion();
        }else if(v == itemLockPolicy){
            showLockPolicyDialog();
        }else if(v == itemVersion){
            checkUpdate();
        }
    }

    /**
     * The click is logged even when offline. A new CheckUpdateTask is created for each click that
     * has network access.
     */
    private void checkUpdate() {
        AnalyticsHelper.logEvent("SettingVersionUpdateClick", "Settings", null);
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            versionCheckTask = new CheckUpdateTask(this, itemVersion);
            versionCheckTask.execute();
        } else {
            ToastHelper.showToast(this,getString(R.string.applock_update_no_network));
        }
    }

    /**
     * The dialog is built once and reused on later calls; only its key listener is set again each
     * time. Cancel or back finishes the whole activity, so the screen cannot stay open without the
     * permission. "Go to settings" requests usage access with code 555, and onActivityResult
     * handles the result.
     */
    private void showPermissionDialog() {
        if(null==reminderDialog) {
            reminderDialog = new PromptDialog.Builder(this)
                    .setTitle(R.string.applock_reminder_title)
                    .setMessage(getString(R.string.applock_need_permission_reminder))
                    .setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            finish();
                        }
                    }).setPositiveButton(R.string.applock_go_setting,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            UsageAccessUtils.requestUsageAccess(GPSettingsActivity.this,
                                    555);
                        }
                    }).create();
        }
        reminderDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode,final KeyEvent event) {
                // Checking for a repeat count of 0 makes a held back key act only once. Returning
                // false leaves the dialog's own back handling in place.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    reminderDialog.dismiss();
                    finish();
                }
                return false;
            }
        });
        // Touching outside cannot dismiss the dialog, so the user must pick a button or press
        // back.
        reminderDialog.setCanceledOnTouchOutside(false);
        reminderDialog.show();
        AppLockHelper.setDialogBottomLayout(reminderDialog);

    }

    private void onPermissionGranted() {
        setAppLockEnabled(true);
    }

    /**
     * When the lock is on, a confirmation dialog appears. Proceed and cancel both keep it on; only
     * the close button turns it off. When the lock is off, it is turned on with no dialog if usage
     * access is granted; otherwise the permission dialog asks for it.
     */
    private void toggleAppLock() {
        if (isAppLockOn()) {
            currentDialog = new PromptDialog.Builder(this)
                    .setTitle(R.string.applock_reminder_title)
                    .setMessageResId(R.string.applock_wheather_close_applock)
                    .setPositiveButton(R.string.applock_proceed_to_use, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setAppLockEnabled(true);
                        }
                    }).setNegativeButton(R.string.applock_closet_applock, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setAppLockEnabled(false);
                            AnalyticsHelper.logEvent("SettingApplockTurnOff", "Settings", null);
                        }
                    }).create();

            currentDialog.show();
            // The cancel listener is attached after show() but still takes effect, since
            // cancelling happens later. A cancel keeps the lock on, the same as "proceed".
            currentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    setAppLockEnabled(true);
                }
            });
        } else if (UsageAccessUtils.hasUsageAccess(this)) {
            setAppLockEnabled(true);
        } else {
            showPermissionDialog();
        }
    }

    /**
     * A checked switch means the pattern is hidden. setChecked fires onCheckedChanged, which
     * stores the new value; the final write stores the same value, since the old checked state
     * equals the new display flag. For example, checked (hidden) becomes unchecked, and the
     * display flag becomes true.
     */
    private void togglePatternVisible() {
        boolean currentState = patternVisibleSwitch.isChecked();
        Log.d("jdoe-505_MainActivity", "clickPatternVisibleItem: checked = " + currentState);
        patternVisibleSwitch.setChecked(!currentState);
        if(currentState){
            AnalyticsHelper.logEvent("SettingPatternPathHide", "Settings", null);
        }
        AppPrefs.setPatternDisplay(this, currentState);
    }

    /**
     * Flipping the switch fires onCheckedChanged, which stores the new state; both later writes
     * store that same state. The switch itself is not pressed on a row click, so the listener logs
     * nothing and this method logs the on or off event instead.
     */
    private void toggleFingerprint() {
        boolean currentState = fingerprintSwitch.isChecked();
        fingerprintSwitch.setChecked(!currentState);
        setFingerprintUsed(fingerprintSwitch.isChecked());
        if(!currentState){
            AnalyticsHelper.logEvent("SettingFingerprintTrunOn", "Settings", null);
        }else {
            AnalyticsHelper.logEvent("SettingFingerprintTrunOff", "Settings", null);
        }
        setFingerprintUsed(!currentState);
    }

    /**
     * Request code 3 is shared by the lock list, encryption and security-question screens;
     * onActivityResult treats them alike and only looks at RESULT_OK.
     */
    private void openAppLockList() {
        Intent intent = new Intent();
        intent.setClass(GPSettingsActivity.this, AppLockActivity.class);
        startActivityForResult(intent,
                3);
    }

    private void openModifyEncryption() {
        AnalyticsHelper.logEvent("SettingModifyEncryptionClick", "Settings", null);
        Intent modifyJump = new Intent();
        modifyJump.setClass(GPSettingsActivity.this, ChooseLockGeneric.class);
        startActivityForResult(modifyJump,3);
    }

    private void openSecurityQuestion() {
        AnalyticsHelper.logEvent("SettingResetSecurityQuestionClick", "Settings", null);
        Intent setSecurityQuestionJump = new Intent();
        setSecurityQuestionJump.setClass(this, SecurityQuestionActivity.class);
        startActivityForResult(setSecurityQuestionJump, 3);
    }

    /**
     * Returns the index of {@code lockPolicy} in {@code lockPolicies}, or -1 if it is absent.
     */
    private int indexOfLockPolicy(String lockPolicy, String[] lockPolicies) {
        for (int i = 0; i < lockPolicies.length; i++) {
            if (lockPolicy.equals(lockPolicies[i]))
                return i;
        }

        return -1;
    }

    /**
     * The key array and the applock_lock_ploy labels are matched by index. With nothing stored,
     * item 0 is preselected; a stored value that is not one of the three keys gives -1, which is
     * passed to setItems unchanged. Picking an item stores the key, the index under "lockplocy",
     * the label text and an analytics event, then broadcasts "app_lock_ploy_changed_gp". For
     * example, picking index 2 stores "encrypt_after_time" and index 2.
     */
    private void showLockPolicyDialog() {
        AnalyticsHelper.logEvent("SettingLockPolicyClick", "Settings", null);
        Log.i("AppLock_xyz", "onChangeSecurityQuestionClick");
        final String[] policies = new String[]{
                "encrypt_after_lock_screen",
                "encrypt_after_quit_app",
                "encrypt_after_time"};

        String currentPolicy = AppPrefs.getStringWithDefault(this, "rlk_lock_ploy", null);
        int selected = 0;
        if (currentPolicy != null && !currentPolicy.equals("")) {
            selected = indexOfLockPolicy(currentPolicy, policies);
        }
        PromptDialog.Builder builder = new PromptDialog.Builder(this,R.style.AppLockBlueTheme);
        builder.setTitle(R.string.applock_change_lock_ploy)
                .setItems(R.array.applock_lock_ploy, selected,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppPrefs.putString(GPSettingsActivity.this,
                                        "rlk_lock_ploy", policies[which]);
                                trackLockPolicy(which);
                                CharSequence[] items = getResources().getTextArray(R.array.applock_lock_ploy);
                                lockPolicyText.setText(items[which]);
                                SharedPreferences.Editor editor = getSharedPreferences("lockplocy",Context.MODE_PRIVATE).edit();
                                editor.putInt("lockplocy", which);
                                editor.commit();
                                Intent intent = new Intent();
                                intent.setAction("app_lock_ploy_changed_gp");
                                sendBroadcast(intent);
                                dialog.dismiss();
                            }
                        });
        builder.setNegativeButton(R.string.applock_lockpassword_cancel_label,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
        currentDialog = builder.create();
        currentDialog.show();
    }

    /**
     * Maps the dialog index to an analytics event: 0 is screen-off-now, 1 is quit-app, 2 is
     * screen-off-delay.
     */
    private void trackLockPolicy(int which){
        String event = "";
        switch (which) {
            case 0:
                event = "SettingLockPolicyScreenOffNow";
                break;
            case 1:
                event = "SettingLockPolicyQuitApp";
                break;
            case 2:
                event = "SettingLockPolicyScreenOffDelay";
                break;
        }
        AnalyticsHelper.logEvent(event, "Settings", null);
    }

    /**
     * 是否使用指纹识别解锁开关为开
     * @return boolean
     */
    private boolean isFingerprintUsed() {
        // A default of 1 makes fingerprint unlock count as on when nothing has been stored yet.
        int fingerprintUsed = AppPrefs.getIntWithDefault(this,
                FingerprintUtils.getFingerprintUseKey(), 1);
        Log.d("jdoe-505_MainActivity", "isFpUseAsAppLock():" + fingerprintUsed);
        return fingerprintUsed == 1;
    }

    /**
     * Stored as 1 or 0, matching the comparison in isFingerprintUsed.
     */
    private void setFingerprintUsed(boolean used) {
        AppPrefs.saveInt(this, FingerprintUtils.getFingerprintUseKey(), used ? 1 : 0);
    }

    private boolean isAppLockOn(){
        // Calling equals on the literal keeps a missing value from throwing.
        return "lock_on".equals(AppPrefs.getStringWithDefault(this, "rlk_app_lock", null));
    }

    /**
     * Finishes the live instance if one is still referenced and is not already finishing. The
     * reference is never cleared, so later calls rely on the isFinishing check, or on get()
     * returning null once the activity has been collected.
     */
    public static void finishExistingInstance() {
        if (activityRef != null) {
            GPSettingsActivity instance = activityRef.get();
            if (instance != null && !instance.isFinishing()) {
                Log.d("jdoe-505_MainActivity", "finishActiviy: " + instance.getClass().getName());
                instance.finish();
            }
        }
    }

    /**
     * @param isChecked 是否启用复选框状态被修改之后的新状态.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The preference is written on every change, including programmatic setChecked calls from
        // refresh and row clicks. isPressed is true only for a direct touch on the switch, so
        // analytics events are logged only then. For the pattern switch, the stored display flag
        // is the inverse of the checked state.
        if (patternVisibleSwitch == buttonView){
            AppPrefs.setPatternDisplay(this, !patternVisibleSwitch.isChecked());
            if(!patternVisibleSwitch.isChecked() && patternVisibleSwitch.isPressed()){
                AnalyticsHelper.logEvent("SettingPatternPathHide", "Settings", null);
            }
        }else if(fingerprintSwitch == buttonView){
            setFingerprintUsed(fingerprintSwitch.isChecked());
            if(fingerprintSwitch.isChecked() && fingerprintSwitch.isPressed()){
                AnalyticsHelper.logEvent("SettingFingerprintTrunOn", "Settings", null);
            }else if(fingerprintSwitch.isPressed()){
                AnalyticsHelper.logEvent("SettingFingerprintTrunOff", "Settings", null);
            }
        }
    }
}
