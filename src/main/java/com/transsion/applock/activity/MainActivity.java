/*
 * Settings screen for app lock that shows either a turned-off panel with an open button or a
 * turned-on panel of option rows. The panel is chosen from the "rlk_app_lock" preference
 * ("lock_on" or "lock_off") and from whether usage access is granted. onStart runs refreshState to
 * pick the panel and fill the rows, and onResume asks AppLockHelper.verifyUnlock unless
 * needsLockCheck was cleared by a RESULT_OK from a child screen or by the open button. Most state
 * changes go through setAppLockEnabled, which keeps the preference, the main switch, the status
 * text and the lock service in step. Child screens use request code 3, the usage access request
 * uses 555, and a static weak reference lets finishMainActivity close the live instance.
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.transsion.applock.receiver.MenuAndHomeReceiver;
import com.transsion.applock.util.AppLockHelper;
import com.transsion.applock.util.AppPrefs;
import com.transsion.applock.util.FingerprintUtils;
import com.transsion.applock.util.UsageAccessUtils;
import com.transsion.applocknprotect.R;
import transsion.widgetslib.dialog.PromptDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Weak so the static holder does not keep a destroyed screen alive; set in onCreate and read
     * only by finishMainActivity.
     */
    private static WeakReference<MainActivity> instance;

    private TextView statusText, subText;
    private Switch appLockSwitch;
    private Switch patternSwitch;
    private Switch fingerprintSwitch;
    private RelativeLayout item01Layout;
    private RelativeLayout item02Layout;
    private RelativeLayout item03Layout;
    private RelativeLayout item04Layout;
    private RelativeLayout item05Layout;
    private RelativeLayout item06Layout;
    private RelativeLayout item07Layout;
    private RelativeLayout turnOffLayout;
    private LinearLayout turnOnLayout;

    private Button openButton;
    
    private SwitchPreference lockPreference;
    /**
     * Built on the first showPermissionDialog call and reused by later calls.
     */
    private PromptDialog reminderDialog;
    /**
     * True means the next onResume asks for the unlock. Any RESULT_OK in onActivityResult or a
     * call to suppressLockCheck clears it, and the resume that skips the check sets it back to
     * true, so only one resume is skipped each time.
     */
    private boolean needsLockCheck;
    /**
     * Holds whichever dialog confirmDisableLock or showLockPolicyDialog created last.
     */
    private PromptDialog dialog;
    private Context context;
    /**
     * Created with the activity so it exists before registerCloseReceiver runs in onCreate;
     * unregistered in onDestroy.
     */
    private MenuAndHomeReceiver receiver = new MenuAndHomeReceiver();
    
    private SharedPreferences fingerPrefs;
    /*register receiver*/
    private void registerCloseReceiver() {
        // Listens only for ACTION_CLOSE_SYSTEM_DIALOGS, the system broadcast asking open system
        // dialogs to close.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(receiver, filter);
    }

    /**
     * Counterpart of registerCloseReceiver, called from onDestroy so the receiver registered in
     * onCreate does not outlive the activity.
     */
    private void unregisterCloseReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
    
    private final String keyAppLockSwitch = "key_app_lock_switch";
    private final String keyPatternSwitch = "key_display_pattern_switch";
    private final String keySetPassword = "key_set_app_lock_password";
    private final String keySetLockApps = "key_set_lock_apps";
    private final String keyLockPolicy = "key_lock_ploy";
    private final String keySecurityQuestion = "key_set_security_question";
    
    private final int msgUpdateState = 1;
    private final int msgEnableSwitch = 2;
    private boolean appLockActive = false;
    
    /**
     * Created on the main thread with the activity, so it runs work on the main looper;
     * onOpenAppLockClicked posts to it with a delay, and it also handles two message codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msgUpdateState re-reads whether any app is locked into appLockActive, then
            // re-applies the stored on/off state through syncAppLockSwitch; msgEnableSwitch only
            // re-enables lockPreference when one has been set.
            if (msg.what == msgUpdateState) {
                appLockActive = AppLockHelper.hasLockedApp(MainActivity.this);
                syncAppLockSwitch();
            } else if (msg.what == msgEnableSwitch) {
                if (lockPreference != null) {
                    lockPreference.setEnabled(true);
                }
            }
        };
    };
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra defaults to 0 when absent and is only logged.
        int themeId = getIntent().getIntExtra("XSecurity_into_applock", 0);
        android.util.Log.i("AppLock_smy", "themeId: " + themeId);
        super.onCreate(savedInstanceState);     
        setContentView(R.layout.applock_activity_main);

        bindViews();

        // The action bar shows only the custom view, whose back arrow closes the screen with
        // RESULT_OK.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.applock_actionbar);
            TextView tvTitle = (TextView) findViewById(R.id.tv_action_title);
            tvTitle.setText(R.string.applock_app_name);
            ImageView imageView = (ImageView) findViewById(R.id.last_step);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The caller gets the same code as from the home menu item,
                    // but without the app_locked_count extra.
                    MainActivity.this.setResult(RESULT_OK);
                    MainActivity.this.finish();
                }
            });
        }

        context = this;
        // Makes the first onResume after creation ask for the unlock when lock is on.
        needsLockCheck = true;
        instance = new WeakReference<>(this);

        registerCloseReceiver();
    }

    /**
     * Every option row and the open button send taps to onClick. The pattern and fingerprint
     * switches also report to onCheckedChanged, and this includes changes made in code by
     * setChecked.
     */
    private void bindViews() {
        turnOffLayout = (RelativeLayout) findViewById(R.id.relative_turn_off);
        turnOnLayout = (LinearLayout) findViewById(R.id.linear_turn_on);
        openButton = (Button) findViewById(R.id.open_applock);
        openButton.setOnClickListener(this);

        item01Layout = (RelativeLayout) findViewById(R.id.item_01);
        item02Layout = (RelativeLayout) findViewById(R.id.item_02);
        item03Layout = (RelativeLayout) findViewById(R.id.item_03);
        item04Layout = (RelativeLayout) findViewById(R.id.item_04);
        item05Layout = (RelativeLayout) findViewById(R.id.item_05);
        item06Layout = (RelativeLayout) findViewById(R.id.item_06);
        item07Layout = (RelativeLayout) findViewById(R.id.item_07);
        item01Layout.setOnClickListener(this);
        item02Layout.setOnClickListener(this);
        item03Layout.setOnClickListener(this);
        item04Layout.setOnClickListener(this);
        item05Layout.setOnClickListener(this);
        item06Layout.setOnClickListener(this);
        item07Layout.setOnClickListener(this);
        subText = (TextView) findViewById(R.id.text_07_sub);
        statusText = (TextView) findViewById(R.id.text_01);
        appLockSwitch = (Switch) findViewById(R.id.switch_01);
        patternSwitch = (Switch) findViewById(R.id.switch_02);
        fingerprintSwitch = (Switch) findViewById(R.id.switch_03);

        patternSwitch.setOnCheckedChangeListener(this);
        fingerprintSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * When lock is not on or usage access is missing, shows the turned-off panel, which also
     * stores "lock_off" and stops the service, so losing usage access turns app lock off on the
     * next start. Otherwise enableAppLock rewrites "lock_on" and re-applies the service state
     * before the rows are refreshed.
     */
    private void refreshState() {
        if (!isAppLockOn() || !UsageAccessUtils.hasUsageAccess(this)) {
            showLockDisabled();
        } else {
            enableAppLock();
            updateLockPolicyText();
            updatePatternItem();
            updateFingerprintItem();
        }
    }

    private void updatePatternItem() {
        String useWhat = AppPrefs.getStringWithDefault(this,
                "rlk_key_use_what", null);
        // The pattern row is shown only when the stored unlock type is "rlk_pattern_string"; its
        // switch is inverted, so checked means the pattern is not displayed.
        if (useWhat == null || !useWhat.equals("rlk_pattern_string")) {
            item02Layout.setVisibility(View.GONE);
        } else {
            item02Layout.setVisibility(View.VISIBLE);
            patternSwitch.setChecked(!AppPrefs.isPatternDisplayed(this));
        }
    }

    /**
     * The row is hidden when fingerprint is not available; otherwise its switch mirrors the stored
     * fingerprint choice.
     */
    private void updateFingerprintItem() {
        if (!AppLockHelper.isFingerprintAvailable(this)) {
            item03Layout.setVisibility(View.GONE);
        } else {
            item03Layout.setVisibility(View.VISIBLE);
            fingerprintSwitch.setChecked(isFingerprintUsed());
        }
    }

    private void updateLockPolicyText() {
        String lockPloy = AppPrefs.getStringWithDefault(this,
                "rlk_lock_ploy", null);
        if (lockPloy != null) {
            // Compares the stored value with the localized lock-screen text; on a match, or when
            // nothing is stored, the row shows that text.
            boolean isScreenLock = lockPloy.equals(getString(R.string.applock_encrypt_after_lock_screen));
            SharedPreferences sp = getSharedPreferences("lockplocy",
                    Context.MODE_PRIVATE);
            // Otherwise the label is taken from applock_lock_ploy at the index that
            // showLockPolicyDialog saved under "lockplocy", defaulting to 0; for example, a saved
            // index of 2 shows the third label.
            if (!isScreenLock) {
                subText.setText(getResources().getTextArray(
                        R.array.applock_lock_ploy)[sp.getInt("lockplocy", 0)]);
            } else {
                subText.setText(R.string.applock_encrypt_after_lock_screen);
            }

        } else {
            subText.setText(R.string.applock_encrypt_after_lock_screen);
        }
    }

    /**
     * The home item returns RESULT_OK with an app_locked_count extra, then finishes.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            String appLockState = AppPrefs.getStringWithDefault(this,
                    "rlk_app_lock", "lock_off");
            // Lock on with 3 locked packages sends 3; "lock_off" or no stored value sends -1.
            if ("lock_on".equals(appLockState)) {
                int count = countLockedApps();
                intent.putExtra("app_locked_count", count);
            } else {
                intent.putExtra("app_locked_count", -1);
            }
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, so changes made in child screens or to usage access
        // are picked up.
        refreshState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ybc-505_MainActivity", "onResume: ");
        // For a returning child this runs after onActivityResult, so needsLockCheck already
        // reflects the child's result.
        checkLockOnResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterCloseReceiver();
    }

    /**
     * Asks for the unlock again when app lock is on, unless the check was suppressed.
     */
    private void checkLockOnResume() {
        // A missing value becomes the empty string, so the equals below never sees null and the
        // lock counts as off.
        String appLockState = AppPrefs.getStringWithDefault(this,
                "rlk_app_lock", null);
        if (appLockState == null)
            appLockState = "";
        boolean isLockOn = appLockState.equals("lock_on");
        // Asks for the unlock and clears the "fingerDialog" flag in the "finger" preferences;
        // commit writes it synchronously before the method returns.
        if (needsLockCheck && isLockOn) {
            Log.d("ybc-505_MainActivity", "onResume: loadConfirmWindow");
            AppLockHelper.verifyUnlock(this);
            fingerPrefs = getApplicationContext().getSharedPreferences(
                    "finger", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = fingerPrefs.edit();
            editor.putBoolean("fingerDialog", false);
            editor.commit();
        } else {
            // Reached when the check was suppressed or lock is off; restoring true means only this
            // one resume skips the check.
            needsLockCheck = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts, so a child that finishes with RESULT_OK spares the user an
        // unlock prompt on the following resume.
        if (resultCode == RESULT_OK) {
            needsLockCheck = false;
        }
        // 555 is the usage access request from showPermissionDialog. The result code is ignored
        // and the real permission is checked instead; when it is still missing, the dialog returns
        // and the preference is set to "lock_off" directly.
        if (requestCode == 555) {
            if (!UsageAccessUtils.hasUsageAccess(this)) {
                showPermissionDialog();//prompt user to grant permission to usage access
                AppPrefs.putString(this, "rlk_app_lock",
                        "lock_off");
            } else {
                enableAppLock();
            }
        }
    }

    /*
     * return lock apps count
     */
    private int countLockedApps() {
        // Counts distinct launcher packages whose "<package>_is_locked" entry in "app_lock_list"
        // is true; a locked package with no launcher activity is not counted.
        final PackageManager pm = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> pkgNames = new ArrayList<String>();
        List<ResolveInfo> homeActivities = pm.queryIntentActivities(mainIntent, 0);
        SharedPreferences sp = getSharedPreferences("app_lock_list", Context.MODE_PRIVATE);
        int count = 0;
        for (ResolveInfo appInfo : homeActivities) {
            if (sp.getBoolean(appInfo.activityInfo.packageName
                    + "_is_locked", false)) {
                // A package with several launcher activities appears several times in the query,
                // so the list counts it once; two launcher entries of one locked package give 1.
                if (!pkgNames.contains(appInfo.activityInfo.packageName)) {
                    count++;
                    pkgNames.add(appInfo.activityInfo.packageName);
                }
            }
        }
        return count;
    }

    /**
     * Re-applies the stored on/off state through setAppLockEnabled and treats a missing value as
     * off.
     */
    private void syncAppLockSwitch() {
        String appLockState = AppPrefs.getStringWithDefault(this,
                "rlk_app_lock", null);
        if (appLockState == null)
            appLockState = "";

        boolean isAllLockOn = appLockState.equals("lock_on");
        Log.d("zhuwei_app_lock", "AppLockSettings isAllLockOn->" + isAllLockOn
                + ", change switch state!");
        setAppLockEnabled(isAllLockOn);
    }

    /**
     * Writes the state, then sets the switch, the status text and the lock service. When enabling,
     * the service runs only if at least one app is locked, so lock can be "on" while the service
     * is stopped.
     */
    private void setAppLockEnabled(boolean isEnable) {
        if (isEnable) {
            AppPrefs.putString(this, "rlk_app_lock",
                    "lock_on");
            appLockSwitch.setChecked(true);
            statusText.setText(getString(R.string.applock_app_lock_on));
            AppLockHelper.toggleAppLockService(
                    AppLockHelper.hasLockedApp(this), this);
        } else {
            AppPrefs.putString(this, "rlk_app_lock",
                    "lock_off");
            appLockSwitch.setChecked(false);
            statusText.setText(getString(R.string.applock_app_lock_off));
            AppLockHelper.toggleAppLockService(false, this);
        }

        // "photo_unlock_flag" follows the state, as "lock" or "unlock", only when the
        // "com.android.gallery3d" package is marked locked.
        SharedPreferences prefApp = getSharedPreferences("app_lock_list", Context.MODE_PRIVATE);
        boolean isAppLocked = prefApp.getBoolean(
                "com.android.gallery3d_is_locked", false);
        if (isAppLocked) {
            AppPrefs.putString(this,
                    "photo_unlock_flag",
                    isEnable ? "lock" : "unlock");
        }
    }

    /**
     * Dispatches by view identity to the handler for each row and for the open button; other views
     * are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == item01Layout) {
            confirmDisableLock();
        } else if (v == item02Layout) {
            togglePatternUnlock();
        } else if (v == item03Layout) {
            toggleFingerprintUnlock();
        } else if (v == item04Layout) {
            openAppLockList();
        } else if (v == item05Layout) {
            openChooseLock();
        } else if (v == item06Layout) {
            openSecurityQuestion();
        } else if (v == item07Layout) {
            showLockPolicyDialog();
        } else if (v == openButton) {
            onOpenAppLockClicked();
        }
    }

    /**
     * With usage access, asks for the unlock now, suppresses the resume check, and enables lock
     * 300 ms later on the main thread. Without usage access it shows the permission dialog
     * instead.
     */
    private void onOpenAppLockClicked() {
        if (UsageAccessUtils.hasUsageAccess(this)) {
            suppressLockCheck();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enableAppLock();
                }
            }, 300);
        } else {
            showPermissionDialog();
        }
    }

    private void suppressLockCheck() {
        // Prevent lock from re-checking.
        AppLockHelper.verifyUnlock(this);
        // Makes the next onResume skip its own check, so it does not call verifyUnlock again right
        // after this call.
        needsLockCheck = false;
    }

    private void showPermissionDialog() {
        // Built once; later calls only re-attach the key listener and show the dialog again.
        if (reminderDialog == null) {
            reminderDialog = new PromptDialog.Builder(this)
                    .setTitle(R.string.applock_reminder_title)
                    .setMessage(getString(R.string.applock_need_permission_reminder))
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel closes the whole screen, not just the dialog.
                                    finish();
                                }
                            })
                    .setPositiveButton(R.string.applock_go_setting,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the usage access request with code 555, whose outcome
                                    // onActivityResult checks.
                                    UsageAccessUtils.requestUsageAccess(MainActivity.this,
                                            555);
                                }
                            }).create();
        }
        reminderDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back press, not key repeats, dismisses the dialog and finishes
                // the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    reminderDialog.dismiss();
                    finish();
                }
                // Returning false leaves the key unconsumed, so the dialog's own key handling
                // still runs.
                return false;
            }
        });
        // Touches outside the dialog do not cancel it, so leaving needs a button or the back key.
        reminderDialog.setCanceledOnTouchOutside(false);
        reminderDialog.show();
        AppLockHelper.setDialogBottomLayout(reminderDialog);
    }

    /**
     * Stores "lock_on" through setAppLockEnabled and swaps to the turned-on panel.
     */
    private void enableAppLock() {
        setAppLockEnabled(true);
        turnOffLayout.setVisibility(View.GONE);
        turnOnLayout.setVisibility(View.VISIBLE);
    }

    private void confirmDisableLock() {
        // The main switch is forced back on while the user decides, so only the dialog's choice
        // can turn lock off.
        if (!appLockSwitch.isChecked()) {
            appLockSwitch.setChecked(true);
        }

        // No dialog appears when lock is already off. "Proceed" keeps lock on, and "close" turns
        // it off through showLockDisabled.
        if (isAppLockOn()) {
            dialog = new PromptDialog.Builder(this)
                    .setTitle(R.string.applock_reminder_title)
                    .setMessageResId(R.string.applock_wheather_close_applock)
                    .setPositiveButton(R.string.applock_proceed_to_use,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setAppLockEnabled(true);
                                }
                            })
                    .setNegativeButton(R.string.applock_closet_applock,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showLockDisabled();
                                }
                            }).create();
            dialog.show();
        }
    }

    /**
     * Shows the turned-off panel, stores "lock_off", unchecks the switch and stops the service.
     */
    private void showLockDisabled() {
        turnOffLayout.setVisibility(View.VISIBLE);
        turnOnLayout.setVisibility(View.GONE);
        setAppLockEnabled(false);
    }

    /**
     * The switch is inverted, so its old checked value is exactly the new display flag: checked
     * (hidden) becomes unchecked and setPatternDisplay(true). setChecked also fires
     * onCheckedChanged, which stores the same value first.
     */
    private void togglePatternUnlock() {
        boolean checked = patternSwitch.isChecked();
        Log.d("ybc-505_MainActivity", "clickPatternVisibleItem: checked = "
                + checked);
        patternSwitch.setChecked(!checked);
        AppPrefs.setPatternDisplay(this, checked);
    }

    /**
     * Flips the switch and stores the new value; onCheckedChanged, fired by setChecked, has
     * already stored it once.
     */
    private void toggleFingerprintUnlock() {
        boolean checked = fingerprintSwitch.isChecked();
        fingerprintSwitch.setChecked(!checked);
        saveFingerprintUse(!checked);
    }

    private void openAppLockList() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, AppLockActivity.class);
        // All three child screens use request code 3; onActivityResult looks only at their result
        // code, through needsLockCheck.
        this.startActivityForResult(intent, 3);
    }

    private void openChooseLock() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, ChooseLockGeneric.class);
        this.startActivityForResult(intent, 3);
    }

    private void openSecurityQuestion() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, SecurityQuestionActivity.class);
        this.startActivityForResult(intent, 3);
    }

    /**
     * Linear search that returns the first index whose entry equals value, or -1 when none does;
     * value must not be null. "encrypt_after_time" in the policy array gives 2.
     */
    private int indexOfValue(String value, String[] array) {
        for (int i = 0; i < array.length; i++) {
            if (value.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    private void showLockPolicyDialog() {
        android.util.Log.i("AppLock_smy", "onChangeSecurityQuestionClick");
        // The stored keys must stay in the same order as the applock_lock_ploy labels, because one
        // index picks both the key and the label.
        final String[] policies = { "encrypt_after_lock_screen",
                "encrypt_after_quit_app", "encrypt_after_time" };
        int selectedIndex = 0;
        String lockPolicy = AppPrefs.getStringWithDefault(this,
                "rlk_lock_ploy", null);
        // With no stored policy, the first entry is preselected; a stored value that is not in the
        // array yields -1.
        if (lockPolicy != null && !lockPolicy.equals("")) {
            selectedIndex = indexOfValue(lockPolicy, policies);
        }

        PromptDialog.Builder builder = new PromptDialog.Builder(this, R.style.AppLockBlueTheme);
        builder.setTitle(
                R.string.applock_change_lock_ploy)
                .setItems(R.array.applock_lock_ploy, selectedIndex,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Picking the second label stores "encrypt_after_quit_app", shows
                                // that label, and saves index 1 under "lockplocy" for
                                // updateLockPolicyText.
                                AppPrefs.putString(MainActivity.this,
                                                "rlk_lock_ploy", policies[which]);

                                subText.setText(getResources().getTextArray(
                                        R.array.applock_lock_ploy)[which]);
                                SharedPreferences.Editor editor = getSharedPreferences(
                                        "lockplocy", Context.MODE_PRIVATE)
                                        .edit();
                                editor.putInt("lockplocy", which);
                                editor.commit();
                                // Broadcasts "app_lock_ploy_changed_gp" so any registered receiver
                                // learns that the policy changed.
                                Intent intentPloyChanged = new Intent();
                                intentPloyChanged.setAction("app_lock_ploy_changed_gp");
                                sendBroadcast(intentPloyChanged);
                                dialog.dismiss();
                            }
                        });
        builder.setNegativeButton(
                R.string.applock_lockpassword_cancel_label,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    private boolean isFingerprintUsed() {
        // A value that was never saved defaults to 1, so fingerprint counts as on until it is
        // turned off.
        int fpUse = AppPrefs.getIntWithDefault(this, 
                FingerprintUtils.getFingerprintUseKey(), 
                1);
        Log.d("ybc-505_MainActivity", "isFpUseAsAppLock():" + fpUse);
        return fpUse == 1;
    }

    /**
     * Stores 1 for on and 0 for off, the values isFingerprintUsed reads.
     */
    private void saveFingerprintUse(boolean useFp) {
        AppPrefs.saveInt(this, FingerprintUtils.getFingerprintUseKey(),
                useFp ? 1 : 0);
    }

    private boolean isAppLockOn() {
        String appLock = AppPrefs.getStringWithDefault(this,
                "rlk_app_lock", null);
        // Calling equals on the literal keeps a missing value from throwing and treats it as off.
        return "lock_on".equals(appLock);
    }

    /**
     * Static so other components can close the screen. It does nothing when no instance was
     * created, when the instance was collected, or when it is already finishing.
     */
    public static void finishMainActivity() {
        if (instance != null) {
            MainActivity activity = instance.get();
            if (activity != null && !activity.isFinishing()) {
                Log.d("ybc-505_MainActivity", "finishActiviy: "
                        + activity.getClass().getName());
                activity.finish();
            }
        }
    }

    /**
     * Fires for user flips and for setChecked calls in code, such as those in refreshState, so
     * every refresh rewrites the stored values with what they already hold.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        if (patternSwitch == buttonView) {
            // Inverted: a checked pattern switch stores "not displayed".
            AppPrefs.setPatternDisplay(this, !patternSwitch.isChecked());
        } else if (fingerprintSwitch == buttonView) {
            saveFingerprintUse(fingerprintSwitch.isChecked());
        }
    }
}
