/*
 * Runs the app-lock settings screen as a preference activity that always opens on
 * SettingsFragment, with a custom action bar and a green or blue theme picked from an int extra.
 * The stored lock state "rlk_app_lock" controls the flow. While it is "lock_on", every resume asks
 * AppLockHelper to verify the unlock, except the one resume right after a child screen returns
 * RESULT_OK. The fragment builds the preference list, handles clicks by starting child screens or
 * showing dialogs, and saves the lock state, policy, pattern display and fingerprint choice to
 * shared preferences. When the screen is left, the result intent carries the number of locked
 * launcher apps, or -1 when the lock is off.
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
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.applock.receiver.MenuAndHomeReceiver;
import com.transsion.applock.util.AppLockHelper;
import com.transsion.applock.util.AppPrefs;
import com.transsion.applock.util.FingerprintUtils;
import com.transsion.applock.util.UsageAccessUtils;
import com.transsion.applock.view.LockPlocyPrefrence;
import com.transsion.applock.view.PreferenceWithImage;
import com.transsion.applocknprotect.R;
import transsion.widgetslib.dialog.PromptDialog;

import java.util.ArrayList;
import java.util.List;

public class AppLockSettings extends PreferenceActivity{

    /**
     * Fingerprint reminder shown from onActivityResult; onPause dismisses it.
     */
    private PromptDialog reminderDialog;
    private SharedPreferences fingerPrefs;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the activity being
     * destroyed, so a newer activity's reference is not wiped when an older one is destroyed. The
     * fragment's static save method and openAppLock reach the activity through it.
     */
    public static AppLockSettings instance = null;

    /**
     * 注册广播接收者
     */
    private MenuAndHomeReceiver closeDialogReceiver = new MenuAndHomeReceiver();
    private Context context;
    /**
     * Starts true. onActivityResult sets it false on RESULT_OK, and the next onResume skips the
     * unlock check once and sets it back to true.
     */
    private boolean resumeCheckEnabled;

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS. It is registered in onCreate and unregistered in
     * onDestroy, so each register is paired with one unregister.
     */
    private void registerCloseReceiver() {
        IntentFilter closeDialogFilter = new IntentFilter();
        closeDialogFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(closeDialogReceiver, closeDialogFilter);
    }

    /**
     * 销毁广播接收者
     */
    private void unregisterCloseReceiver() {
        if (closeDialogReceiver != null) {
            unregisterReceiver(closeDialogReceiver);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The theme must be set before super.onCreate so the window and views are built with it.
        // Extra 1 selects green; any other value, including the default 0 when the extra is
        // absent, selects blue.
        int themeId = getIntent().getIntExtra("XSecurity_into_applock",0);
        Log.i("AppLock_smy","themeId: " + themeId);
        if(themeId == 1){
            setTheme(R.style.AppLockGreenTheme);
        }else {
            setTheme(R.style.AppLockBlueTheme);
        }
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        // With only DISPLAY_SHOW_CUSTOM set, the standard title and home icon are hidden and the
        // inflated layout supplies the title and back arrow.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.applock_actionbar);
        // These views belong to the custom action bar layout, which the activity's findViewById
        // reaches through the window's decor view.
        TextView title = (TextView) findViewById(R.id.tv_action_title);
        title.setText(R.string.applock_app_name);
        ImageView preView = (ImageView) findViewById(R.id.last_step);
        // The back arrow finishes with RESULT_OK but no data, unlike the back key and the home
        // item, which attach the locked-app count.
        preView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                setResult(RESULT_OK);
                finish();
            }
        });
        context = this;
        resumeCheckEnabled = true;
        instance = this;
        registerCloseReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterCloseReceiver();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Each call returns a fresh copy of the launch intent with the fragment and no-headers extras
     * added, so PreferenceActivity goes straight to SettingsFragment with no header list. Changes
     * made to a returned copy are not kept, and the original extras, such as the theme id, are
     * carried over.
     */
    @Override
    public Intent getIntent(){
        Intent intent = new Intent(super.getIntent());
        intent.putExtra(EXTRA_SHOW_FRAGMENT, SettingsFragment.class.getName());
        intent.putExtra(EXTRA_NO_HEADERS, true);
        return intent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == android.R.id.home){
            Intent intent = new Intent();
            // Any stored value other than "lock_on", including the "lock_off" default, reports -1.
            String appLcokState = AppPrefs.getStringWithDefault(this, "rlk_app_lock", "lock_off");
            if("lock_on".equals(appLcokState)){
                intent.putExtra("app_locked_count", countLockedApps());
            }else{
                intent.putExtra("app_locked_count", -1);
            }
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * onActivityResult runs before onResume, so a RESULT_OK from a child screen has already
     * cleared resumeCheckEnabled by the time this reads it. A missing state is treated as an empty
     * string, which means off.
     */
    @Override
    protected void onResume(){
        super.onResume();
        Log.d("ybc-505_AppLockSettings", "onResume: ");
        String appLcokState = AppPrefs.getStringWithDefault(this, "rlk_app_lock", null);
        if(appLcokState == null){
            appLcokState = "";
        }
        boolean isLockOn = appLcokState.equals("lock_on");

        if ((AppLockSettings.this.resumeCheckEnabled) && (isLockOn)) {
            Log.d("ybc-505_AppLockSettings", "onResume: loadConfirmWindow");
            AppLockHelper.verifyUnlock(AppLockSettings.this);
            // Each checked resume clears the "fingerDialog" flag in the "finger" preferences.
            // onActivityResult reads this flag to decide whether to show the fingerprint reminder.
            fingerPrefs = getApplicationContext().getSharedPreferences("finger", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = fingerPrefs.edit();
            editor.putBoolean("fingerDialog", false);
            editor.commit();
        } else
        {
            // Re-arms the check, so a RESULT_OK skips only one resume.
            AppLockSettings.this.resumeCheckEnabled = true;
        }
    }

    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        fingerPrefs = getSharedPreferences("finger",MODE_PRIVATE);
        boolean showDialog = fingerPrefs.getBoolean("fingerDialog",false);
        // The reminder shows only when the device reports fingerprint support and the flag is
        // true. Both buttons go through the fragment's static switch, which setupPreferences must
        // already have assigned.
        if (AppLockHelper.isFingerprintAvailable(context) && showDialog){
            reminderDialog = new PromptDialog.Builder(context)
                    .setTitle(R.string.applock_reminder_title)
                    .setMessageResId(R.string.applock_to_fingerprint)
                    .setPositiveButton(R.string.applock_addfingerprint, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SettingsFragment.setFingerprintSwitch(true);
                        }
                    }).setNegativeButton(R.string.applock_lockpassword_cancel_label, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which){
                            SettingsFragment.setFingerprintSwitch(false);
                        }
                    }).create();
            // Not cancelable, so the user must choose a button, and each button saves a
            // fingerprint setting.
            reminderDialog.setCancelable(false);
            reminderDialog.show();
        }
        // The flag is cleared whether or not the dialog was shown, so one set flag leads to at
        // most one reminder.
        fingerPrefs = getApplicationContext().getSharedPreferences("finger", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = fingerPrefs.edit();
        mEditor.putBoolean("fingerDialog",false);
        mEditor.commit();
        Log.i("AppLock_smy","AppLockSettings resultCode: " + resultCode);
        Log.d("ybc-505_AppLockSettings", "onActivityResult: RESULT_OK = "+(resultCode == RESULT_OK));
        Log.d("ybc-505_AppLockSettings", "onActivityResult: requestCode = " + requestCode);

        if (resultCode == RESULT_OK) {
            this.resumeCheckEnabled = false;
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        if (reminderDialog != null && reminderDialog.isShowing()){
            reminderDialog.dismiss();
        }
    }

    /**
     * The result is set before super.onBackPressed finishes the activity, so the caller receives
     * the count.
     */
    @Override
    public void onBackPressed(){
        Intent intent = new Intent();
        String appLcokState = AppPrefs.getStringWithDefault(this, "rlk_app_lock", null);
        if("lock_on".equals(appLcokState)){
            intent.putExtra("app_locked_count", countLockedApps());
        }else{
            intent.putExtra("app_locked_count", -1);
        }
        setResult(RESULT_OK, intent);
        Log.i("AppLock_smy","locked app count: " + countLockedApps());
        AppLockHelper.clearActivityReferences();
        super.onBackPressed();
    }

    /**
     * Counts locked packages that have a launcher entry, using the "<package>_is_locked" booleans
     * in "app_lock_list". A package with several launcher activities is resolved several times, so
     * packageNames makes it count once. For example, a locked package with two launcher icons adds
     * 1. A locked package with no launcher activity is not counted.
     */
    private int countLockedApps(){
        int count = 0;
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> packageNames = new ArrayList<String>();
        List<ResolveInfo> installedApps = pm.queryIntentActivities(intent, 0);
        final SharedPreferences lockListPrefs = getSharedPreferences("app_lock_list", MODE_PRIVATE);
        for(ResolveInfo info:installedApps){
            boolean isLocked = lockListPrefs.getBoolean(info.activityInfo.packageName + "_is_locked", false);
            if(isLocked && !packageNames.contains(info.activityInfo.packageName)){
                packageNames.add(info.activityInfo.packageName);
                count++;
            }
        }
        return count;
    }

    /**
     * PreferenceActivity loads a fragment by name only if this returns true, so SettingsFragment
     * is the only fragment this screen will show.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        if (SettingsFragment.class.getName().equals(fragmentName)) {
            return true;
        }
        return false;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }


    /**
     * Holds the settings preferences. setupPreferences rebuilds the list from XML on every resume
     * and re-binds each field and click listener, and onPreferenceClick sends clicks to one
     * handler per key.
     */
    public static class SettingsFragment
            extends PreferenceFragment
            implements Preference.OnPreferenceClickListener{

        private final String appLockSwitchKey = "key_app_lock_switch";
        private final String patternSwitchKey = "key_display_pattern_switch";
        private final String setPasswordKey = "key_set_app_lock_password";
        private final String lockAppsKey = "key_set_lock_apps";
        private final String lockPolicyKey = "key_lock_ploy";
        private final String securityQuestionKey = "key_set_security_question";
        private SwitchPreference appLockSwitch;
        private SwitchPreference patternSwitch;
        /**
         * Static, like prefScreen, so the activity's reminder dialog can reach the switch through
         * setFingerprintSwitch and saveFingerprintSetting. It keeps the value from the latest
         * setupPreferences.
         */
        private static SwitchPreference fingerprintSwitch;
        private PreferenceWithImage lockAppsPref;
        private PreferenceWithImage setPasswordPref;
        private LockPlocyPrefrence lockPolicyPref;
        private PreferenceWithImage securityQuestionPref;
        /**
         * Time of the last accepted preference click. Clicks within 1000 ms of it are rejected.
         */
        private long lastClickTime;

        private PromptDialog permissionDialog;
        private PromptDialog dialog;

        private final int updateStateMessage = 1;
        private final int enableSwitchMessage = 2;
        private static PreferenceScreen prefScreen;
        private SharedPreferences patternPrefs;
        private int themeId;
        /**
         * Filled in by updateStateMessage. Until then it is false, so turning the lock on before
         * that message runs does not start the service for locked apps.
         */
        private boolean hasLockedApps = false;
        private Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                // Both messages are queued in onResume and run after it returns, which is after
                // setupPreferences has bound a fresh appLockSwitch.
                switch (msg.what){
                    case updateStateMessage:
                        hasLockedApps = AppLockHelper.hasLockedApp(getActivity());
                        syncAppLockSwitch();
                        break;
                    case enableSwitchMessage:
                        if(appLockSwitch != null) appLockSwitch.setEnabled(true);
                        break;
                }
            }
        };

        @Override
        public void onActivityCreated(final Bundle savedInstanceState){
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            patternPrefs = getActivity().getSharedPreferences("pattern", MODE_PRIVATE);
            themeId = getActivity().getIntent().getIntExtra("XSecurity_into_applock",0);
            Log.d("AppLock_smy"," fragment themeId:" + themeId);
        }

        @Override
        public void onResume(){
            Log.d("ybc-505_AppLockSettings", "Fragement-onResume: ");
            // Removing any pending copy first keeps at most one message of each kind in the queue,
            // even across fast resumes.
            if(handler.hasMessages(updateStateMessage)) handler.removeMessages(updateStateMessage);
            handler.sendEmptyMessage(updateStateMessage);
            if(handler.hasMessages(enableSwitchMessage)) handler.removeMessages(enableSwitchMessage);
            handler.sendEmptyMessage(enableSwitchMessage);
            setupPreferences();
            // The switch shows the opposite of the stored "display" flag. An unset flag reads as
            // false, so the switch is checked.
            if(patternSwitch != null) patternSwitch.setChecked(!patternPrefs.getBoolean("display", false));
            super.onResume();
            // Without usage access, the preference list is cleared, "lock_off" is stored and the
            // open button is shown.
            if(!UsageAccessUtils.hasUsageAccess(getContext())){
                Log.d("ybc-505_AppLockSettings", "onResume: showMainOpenButton");
                disableAppLock();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data){
            super.onActivityResult(requestCode, resultCode, data);

            // 555 is the request code that showPermissionDialog passes when it sends the user to
            // the usage-access settings. Returning without access shows the dialog again and
            // stores "lock_off".
            if(requestCode == 555){
                if(UsageAccessUtils.hasUsageAccess(getContext())){
                    openAppLock();
                }else{
                    showPermissionDialog();
                    AppPrefs.putString(getContext(), "rlk_app_lock", "lock_off");
                }
            }
        }

        private PreferenceScreen setupPreferences(){
            prefScreen = getPreferenceScreen();
            if (prefScreen != null) {
                // Clearing first stops addPreferencesFromResource from adding a second copy of
                // every preference on each resume.
                prefScreen.removeAll();
            }
            addPreferencesFromResource(R.xml.app_lock_prefs);
            prefScreen = getPreferenceScreen();

            final String keyUseWhat = AppPrefs.getStringWithDefault(getContext(), "rlk_key_use_what", null);
            // The pattern switch is removed only when an unlock type is stored and it is not
            // "rlk_pattern_string". When nothing is stored, the switch stays, so patternSwitch may
            // be null below.
            if(keyUseWhat != null && !keyUseWhat.equals("rlk_pattern_string") && prefScreen != null){
                Log.i("chenyang","lock mode");
                prefScreen.removePreference(prefScreen.findPreference(patternSwitchKey));
            }
            this.appLockSwitch = (SwitchPreference) findPreference(appLockSwitchKey);
            this.appLockSwitch.setOnPreferenceClickListener(this);
            this.fingerprintSwitch = (SwitchPreference) findPreference("key_fingerprint_to_open_applock");
            if (this.fingerprintSwitch != null) {
                this.fingerprintSwitch.setOnPreferenceClickListener(this);
            }
            this.patternSwitch = (SwitchPreference) findPreference(patternSwitchKey);
            if (this.patternSwitch != null) {
                this.patternSwitch.setOnPreferenceClickListener(this);
            }

            this.setPasswordPref = (PreferenceWithImage) findPreference(setPasswordKey);
            this.setPasswordPref.setOnPreferenceClickListener(this);
            this.lockAppsPref = (PreferenceWithImage) findPreference(lockAppsKey);
            this.lockAppsPref.setOnPreferenceClickListener(this);
            this.lockPolicyPref = (LockPlocyPrefrence) findPreference(lockPolicyKey);
            String lockPolicy = AppPrefs.getStringWithDefault(getContext(), "rlk_lock_ploy", null);//默认显示锁屏即加密
            if(lockPolicy != null){
                // The stored policy is compared with the localized "encrypt after lock screen"
                // text. When they differ, the summary comes from the text array at the index saved
                // under "lockplocy" (0 if unset). For example, a saved index of 2 shows the third
                // entry.
                boolean defaultPolicy = lockPolicy.equals(getString(R.string.applock_encrypt_after_lock_screen));
                // 根据数据库的数据设置策略锁屏提示的文字
                SharedPreferences lockplocyPrefs = getActivity().getSharedPreferences("lockplocy", MODE_PRIVATE);
                if(!defaultPolicy){
                    int index = lockplocyPrefs.getInt("lockplocy", 0);
                    final CharSequence[] lockPloyArray = getResources().getTextArray(R.array.applock_lock_ploy);
                    lockPolicyPref.setSummary(lockPloyArray[index]);
                }else{
                    lockPolicyPref.setSummary(R.string.applock_encrypt_after_lock_screen);
                }
            }else{
                lockPolicyPref.setSummary(R.string.applock_encrypt_after_lock_screen);;
            }
            this.lockPolicyPref.setOnPreferenceClickListener(this);
            this.securityQuestionPref = (PreferenceWithImage) findPreference(securityQuestionKey);
            this.securityQuestionPref.setOnPreferenceClickListener(this);
            refreshFingerprintPref();
            // When the lock is off, the open-app-lock overlay is added on top of the rebuilt list.
            if(!isAppLockOn()){
                showOpenButton();
            }
            return prefScreen;
        }

        /**
         * Shows the fingerprint switch when fingerprint is available, otherwise removes it.
         */
        public void refreshFingerprintPref() {
            // A used switch is added and checked. An unused one is only unchecked, and stored
            // usage defaults to used.
            if (isFingerprintSupported()) {
                if(isFingerprintUsedForAppLock()) {
                    Log.d("AppLock_smy", "switchOfFingerPrint true");
                    prefScreen.addPreference(this.fingerprintSwitch);
                    this.fingerprintSwitch.setChecked(true);
                } else{
                    Log.d("AppLock_smy", "switchOfFingerPrint false");
                    this.fingerprintSwitch.setChecked(false);
                }

            } else {
                if("".contains("com.whatsapp")) ;
                else{
                    // When the device does not support fingerprint, the switch is taken off the
                    // screen. The static fingerprintSwitch still points at the detached
                    // preference.
                    prefScreen.removePreference(prefScreen.findPreference("key_fingerprint_to_open_applock"));
                }
            }
        }

        /**
         * Called by the activity's reminder buttons. It sets the static switch and then saves its
         * state, so the saved value always matches the switch.
         */
        public static void setFingerprintSwitch(boolean select){
            if (select){
                fingerprintSwitch.setChecked(true);
            }else {
                fingerprintSwitch.setChecked(false);
            }
            saveFingerprintSetting();
        }

        @Override
        public void onPause(){
            super.onPause();
            // Dropping the pending enable message stops the switch from being re-enabled while the
            // fragment is paused.
            handler.removeMessages(enableSwitchMessage);
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }

        private boolean isAppLockOn(){
            String appLcokState = AppPrefs.getStringWithDefault(getContext(), "rlk_app_lock", null);
            if(appLcokState == null){
                appLcokState = "";
            }
            return appLcokState.equals("lock_on");
        }

        /**
         * Reapplies the stored state. This writes the same value back, refreshes the switch and
         * starts or stops the service to match.
         */
        private void syncAppLockSwitch(){
            String appLcokState = AppPrefs.getStringWithDefault(getContext(), "rlk_app_lock", null);
            if(appLcokState == null){
                appLcokState = "";
            }
            boolean isAllLockOn = appLcokState.equals("lock_on");
            Log.d("zhuwei_app_lock", "AppLockSettings isAllLockOn->" + isAllLockOn + ", change switch state!");
            applyAppLockState(isAllLockOn);
        }

        /**
         * Writes the state, updates the switch's checked state and title, and starts or stops the
         * service. When on, the service is started only if hasLockedApps is true; when off, it is
         * always stopped.
         */
        private void applyAppLockState(boolean appLockOn){
            if(appLockOn){
                AppPrefs.putString(getContext(), "rlk_app_lock", "lock_on");
                appLockSwitch.setChecked(true);
                appLockSwitch.setTitle(getString(R.string.applock_app_lock_on));
                AppLockHelper.toggleAppLockService(this.hasLockedApps, getActivity());
            }else{
                AppPrefs.putString(getContext(), "rlk_app_lock", "lock_off");
                appLockSwitch.setChecked(false);
                appLockSwitch.setTitle(getString(R.string.applock_app_lock_off));
                AppLockHelper.toggleAppLockService(false, getActivity());
            }

            // 相册加锁时更改快速解锁状态的值
            final SharedPreferences lockListPrefs = getActivity().getSharedPreferences("app_lock_list", MODE_PRIVATE);
            // Only when the gallery package is locked, "photo_unlock_flag" follows the lock state:
            // "lock" when on, "unlock" when off.
            boolean isGalleryLocked = lockListPrefs.getBoolean("com.android.gallery3d" + "_is_locked", false);
            if(isGalleryLocked){
                AppPrefs.putString(getContext(),"photo_unlock_flag",appLockOn? "lock":"unlock");
            }
        }

        /**
         * @param preference The Preference object requesting the click.
         * @return Returns true if the click was handled.
         */
        @Override
        public boolean onPreferenceClick(Preference preference){
            // Clicks are throttled per fragment, and a rejected click returns false. Keys that
            // match no branch also return false.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime < 1000) {
                Log.e("ybc-505_AppLockSettings", "Click too frequent, please wait a moment");
                // A switch has already toggled on this click, so it is set back to match what is
                // stored.
                if (preference instanceof SwitchPreference) {
                    ((SwitchPreference) preference).setChecked(!((SwitchPreference) preference).isChecked());
                }
                return false;
            }
            lastClickTime = currentTime;
            boolean handled = false;
            String key = preference.getKey();
            if(appLockSwitchKey.equals(key)){
                onAppLockSwitchClick();
                handled = true;
            }else if(lockAppsKey.equals(key)){
                openLockAppsList();
                handled = true;
            }else if(setPasswordKey.equals(key)){
                openPasswordSetup();
                handled = true;
            }else if(lockPolicyKey.equals(key)){
                showLockPolicyDialog();
                handled = true;
            }else if(securityQuestionKey.equals(key)){
                openSecurityQuestion();
                handled = true;
            }else if(patternSwitchKey.equals(key)){
                togglePatternDisplay();
                handled = true;
            }else if ("key_fingerprint_to_open_applock".equals(key)) {
                // The switch has already toggled by the time this runs, so the new checked state
                // is what gets saved.
                saveFingerprintSetting();
                handled = true;
            }
            return handled;
        }

        /**
         * The click has already toggled the switch. If it went off, it is forced back on so that
         * the dialog decides. The dialog appears only while the stored state is "lock_on".
         * "Continue" keeps the lock on, and "close" disables it.
         */
        private void onAppLockSwitchClick(){
            if(!appLockSwitch.isChecked()){
                appLockSwitch.setChecked(true);
            }
            if(isAppLockOn()){
                dialog = new PromptDialog.Builder(getActivity())
                        .setTitle(R.string.applock_reminder_title)
                        .setMessageResId(R.string.applock_wheather_close_applock)
                        .setPositiveButton(R.string.applock_proceed_to_use, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which){
                                applyAppLockState(true);
                            }
                        }).setNegativeButton(R.string.applock_closet_applock, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which){
                                disableAppLock();
                            }
                        }).create();
                dialog.show();
            }
        }

        /**
         * The list is cleared before the overlay is added, so only the open button remains in
         * view. applyAppLockState(false) stores "lock_off" and stops the service.
         */
        private void disableAppLock(){
            prefScreen.removeAll();
            applyAppLockState(false);
            showOpenButton();
        }

        private void showOpenButton(){
            View openApplockView = LayoutInflater.from(getActivity()).inflate(R.layout.applock_activity_app_lock_show, null);
            // MATCH_PARENT for both sides, so the added view covers the whole content area.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            getActivity().addContentView(openApplockView,lp);
            Button openApplockBt = (Button)openApplockView.findViewById(R.id.open_applock);
            openApplockBt.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // With usage access the lock turns on right away. Without it, the permission
                    // dialog asks the user to grant access.
                    if(UsageAccessUtils.hasUsageAccess(getContext())){
                        openAppLock();
                    }else{
                        showPermissionDialog();
                    }
                }
            });
        }

        /**
         * Stores "lock_on" and then starts a new AppLockSettings with the same theme id. Before
         * that, the theme is applied to the current activity, if one is registered, and to the
         * application.
         */
        private void openAppLock() {
            applyAppLockState(true);
            Intent intent = new Intent();
            Log.i("AppLock_smy"," fragment themeId: " + themeId);
            if(instance != null){
                int theme = themeId == 1 ? R.style.AppLockGreenTheme : R.style.AppLockBlueTheme;
                instance.setTheme(theme);
                instance.getApplication().setTheme(theme);
            }
            intent.setClass(getContext(), AppLockSettings.class);
            intent.putExtra("XSecurity_into_applock",themeId);
            startActivity(intent);
            AppLockHelper.clearActivityReferences();
        }

        private void showPermissionDialog(){
            // Built once and reused. The key listener, outside-touch setting and bottom layout are
            // applied again on every show. "Cancel" finishes the activity, and "go to settings"
            // requests usage access with code 555, which is handled in onActivityResult.
            if(permissionDialog == null) {
                permissionDialog = new PromptDialog.Builder(getContext())
                        .setTitle(R.string.applock_reminder_title)
                        .setMessage(getString(R.string.applock_need_permission_reminder))
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        }).setPositiveButton(R.string.applock_go_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UsageAccessUtils.requestUsageAccessFromFragment(SettingsFragment.this, 555);
                            }
                        }).create();
            }
            permissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the first BACK press, not its auto-repeats, closes the
                    // dialog and the activity. Returning false leaves default key handling in
                    // place.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        permissionDialog.dismiss();
                        getActivity().finish();
                    }
                    return false;
                }
            });
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.show();
            // Called after show(), so the dialog's window already exists when its layout is
            // adjusted.
            AppLockHelper.setDialogBottomLayout(permissionDialog);
        }


        /**
         * The click has already flipped the switch, so the inverse of the new state is stored. For
         * example, checking the switch stores display=false, which onResume reads back as checked.
         */
        private void togglePatternDisplay(){
            SharedPreferences.Editor editor = patternPrefs.edit();
            editor.putBoolean("display", !patternSwitch.isChecked());
            editor.commit();
        }

        private void openLockAppsList(){
            Intent intent = new Intent();
            intent.setClass(getActivity(), AppLockActivity.class);
            // Started through the activity with code 3, so the result goes to
            // AppLockSettings.onActivityResult, where RESULT_OK skips the next unlock check. The
            // password and security-question screens use the same path.
            getActivity().startActivityForResult(intent, 3);
        }

        private void openPasswordSetup(){
            Intent intent = new Intent();
            intent.setClass(getActivity(), ChooseLockGeneric.class);
            getActivity().startActivityForResult(intent, 3);
        }

        private void showLockPolicyDialog(){
            // Each position in this array must match the same position in the applock_lock_ploy
            // text array, because one "which" index is used for both the stored key and the
            // summary text.
            final String[] lockPloyArray = {"encrypt_after_lock_screen", "encrypt_after_quit_app", "encrypt_after_time"};
            int index = 0;
            String lockPolicy = AppPrefs.getStringWithDefault(getContext(), "rlk_lock_ploy", null);
            // A null or empty stored policy preselects the first entry. A key not in the array
            // gives -1 from indexOfPolicy.
            if(lockPolicy != null && !lockPolicy.equals("")){
                index = indexOfPolicy(lockPolicy, lockPloyArray);
            }

            PromptDialog.Builder builder = new PromptDialog.Builder(getActivity(), R.style.AppLockBlueTheme);
            // On selection, the key is stored, the summary is updated, the index is saved under
            // "lockplocy" for setupPreferences, and the "app_lock_ploy_changed_gp" broadcast is
            // sent before the dialog closes.
            builder.setTitle(R.string.applock_change_lock_ploy).setItems(R.array.applock_lock_ploy,index, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog,int which){
                    // 点击后更新策略项
                    AppPrefs.putString(getContext(), "rlk_lock_ploy", lockPloyArray[which]);
                    //更新策略显示文字
                    final CharSequence[] lockPloyTextArray = getResources().getTextArray(R.array.applock_lock_ploy);
                    lockPolicyPref.setSummary(lockPloyTextArray[which]);
                    // 更新策略索引值
                    SharedPreferences lockPlocyPrefs = getActivity().getSharedPreferences("lockplocy", MODE_PRIVATE);
                    SharedPreferences.Editor edit = lockPlocyPrefs.edit();
                    edit.putInt("lockplocy", which);
                    edit.commit();
                    Intent intent = new Intent();
                    intent.setAction("app_lock_ploy_changed_gp");
                    getActivity().sendBroadcast(intent);
                    dialog.dismiss();
                }});
            builder.setNegativeButton(R.string.applock_lockpassword_cancel_label, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    dialog.dismiss();
                }
            });
            // Stored in the shared dialog field so that onPause can dismiss it.
            dialog = builder.create();
            dialog.show();
        }

        private void openSecurityQuestion(){
            Intent intent = new Intent();
            intent.setClass(getActivity(), SecurityQuestionActivity.class);
            getActivity().startActivityForResult(intent, 3);

            Log.i("AppLock_smy", "onChangeSecurityQuestionClick");
        }

        /**
         * Linear search by equals, returning the first match or -1. For example,
         * "encrypt_after_quit_app" gives 1.
         */
        private int indexOfPolicy(String lockPolicy,String[] array){
            for (int i = 0; i < array.length; i++) {
                if (lockPolicy.equals(array[i])) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * 保存指纹设置
         */
        private static void saveFingerprintSetting() {
            // Only when an activity is registered, this commits 1 (checked) or 0 under the
            // fingerprint-use key, then records in the "finger" preferences whether that commit
            // succeeded. With no activity, nothing is saved.
            boolean status = fingerprintSwitch.isChecked();
            if(instance != null){
                boolean committed = AppPrefs.commitInt(instance, FingerprintUtils.getFingerprintUseKey(), status ? 1 : 0);
                SharedPreferences.Editor editor = instance.getSharedPreferences("finger", MODE_PRIVATE).edit();
                editor.putBoolean("finger", committed);
                editor.commit();
            }
        }

        private boolean isFingerprintUsedForAppLock() {
            // An unset value defaults to 1, so fingerprint counts as used for the app lock until
            // it is switched off.
            int fpUseAppLock = AppPrefs.getIntWithDefault(getContext(), FingerprintUtils.getFingerprintUseKey(), 1);
            Log.d("zhuwei_app_lock", "isFpUseAsAppLock():" + fpUseAppLock);
            return fpUseAppLock == 1;
        }

        private boolean isFingerprintSupported() {
            return AppLockHelper.isFingerprintAvailable(getContext());
        }
    }
}
