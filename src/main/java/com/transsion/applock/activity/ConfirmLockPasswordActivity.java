/*
 * Shows a lock screen that asks for a numeric password or a fingerprint before a locked app, or
 * this app's own screens, may go on. Keypad taps build passwordInput, and OK checks it with
 * PasswordUtils. On success the screen either starts AppLockService with the app's name or returns
 * RESULT_OK when it was started from the app itself, then broadcasts and finishes. Five counted
 * wrong passwords, or five fingerprint failures, start a 30-second countdown that hides the keypad
 * and pauses fingerprint listening. The error time is saved so a later instance resumes the
 * remaining wait. Fingerprint listening runs from onStart to onStop, and fingerprintListening
 * keeps it from being started or cancelled twice.
 */
package com.transsion.applock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.applock.service.AppLockService;
import com.transsion.applock.util.AppLockHelper;
import com.transsion.applock.util.AppPrefs;
import com.transsion.applock.util.FingerprintHelper;
import com.transsion.applock.util.FingerprintUtils;
import com.transsion.applock.util.IconLoader;
import com.transsion.applock.util.PasswordUtils;
import com.transsion.applock.view.NumberKeyboardView;
import com.transsion.applock.widget.ToastHelper;
import com.transsion.applocknprotect.R;

import java.lang.ref.WeakReference;

public class ConfirmLockPasswordActivity extends BaseActivity {
    /**
     * Static weak reference to the current instance, so releaseActivity can finish it from
     * elsewhere without keeping it alive.
     */
    private static WeakReference<Activity> activityRef = null;

    private Context context;
    private ImageView lockedAppIcon;
    private ImageView fingerprintIcon;
    private View numberKeyboard;
    private TextView headerText;
    private TextView footerText;
    private EditText passwordEntry;
    private TextView forgetPasswordTimerText;
    private CheckBox showPasswordBox;
    private View inputKeyboardLayout;
    /**
     * Shared by wrong passwords and failed fingerprints; it is reset to 0 only when a countdown
     * finishes.
     */
    private int failedAttempts;
    /**
     * Static, so it is shared by every instance. It holds the countdown's remaining milliseconds,
     * is updated on each tick, is set to 0 when the countdown ends, and is stored by
     * hidePasswordView.
     */
    private static long lockoutMillis = 0;
    private CountDownTimer lockTimer;
    private Intent intent;
    /**
     * Set false during a password lockout, so keypad digits are refused until onLockTimerFinish.
     */
    private boolean inputEnabled = true;
    /**
     * The typed digits live here; passwordEntry only mirrors this string.
     */
    private String passwordInput = "";
    private FingerprintHelper fingerprintHelper;
    private boolean fingerprintAvailable;

    private NumberKeyboardView.NumberKeyboardListener numberKeyboardListener = new NumberKeyboardView.NumberKeyboardListener() {
        @Override
        public void onNumberClick(String num) {
            // Resets the header from the error colour that a failed fingerprint sets.
            headerText.setTextColor(context.getResources().getColor(R.color.applock_security_text_color));

            // Caps input at 16 digits: a 17th tap leaves the entry unchanged and shows the
            // max-input toast. The same toast appears for any tap while input is disabled.
            if (inputEnabled && passwordInput.length() < 16) {
                passwordInput = passwordInput + num;
                passwordEntry.setText(passwordInput);
                headerText.setText(R.string.applock_lockpassword_confirm_your_password_header);
            } else {
                ToastHelper.showToast(context.getApplicationContext(), R.string.applock_max_input);
            }
        }

        @Override
        public void onDeleteClick() {
            // Delete on an empty entry keeps "" and only refreshes the field.
            if (passwordInput.length() > 0) {
                passwordInput = passwordInput.substring(0, passwordInput.length() - 1);
            }
            passwordEntry.setText(passwordInput);
        }

        @Override
        public void onDeleteLongClick() {
            passwordInput = "";
            passwordEntry.setText(passwordInput);
        }

        @Override
        public void onOkClick() {
            verifyPassword();
        }

        @Override
        public void onFooterClick() {
            // -1 is the default when no security-question index is stored; recovery through
            // AnswerVerificationActivity is offered only if one exists.
            int index = AppPrefs.getIntWithDefault(context, FingerprintUtils.getSecurityQuestionIndexKey(), -1);
            Log.i("ybc-505_ConfirmLockpsd", "index: " + index);
            if (index != -1) {
                Intent i = new Intent();
                i.setClass(context, AnswerVerificationActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                // The lock screen finishes right after handing over to the answer screen.
                hidePasswordView();
            } else {
                ToastHelper.showToast(context, R.string.applock_answer_not_empty);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener showPasswordListener = new CompoundButton.
            OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked shows the digits in plain text; unchecked masks them as a numeric password.
            if (isChecked) {
                // Show the digits
                passwordEntry.setInputType(InputType.TYPE_CLASS_NUMBER);

                // Moves the cursor back to the end after the input type changes, so further digits
                // follow the existing ones.
                int length = passwordEntry.getText().length();
                passwordEntry.setSelection(length);

                // Stored so that initViews restores the same visibility next time.
                AppPrefs.putInt(context, "show_password", 1);
            } else {
                // Mask the digits
                passwordEntry.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

                int length = passwordEntry.getText().length();
                passwordEntry.setSelection(length);

                AppPrefs.putInt(context, "show_password", 0);
            }
        }
    };
    private boolean fingerprintListening = false;

    /**
     * Starts only when fingerprint is usable and not already listening. The flag is set only if a
     * helper exists to authenticate.
     */
    public void startListeningForFingerprint() {
        Log.d("ybc-505_ConfirmLockpsd", "startListeningForFingerprint lastState = " + fingerprintListening);
        if (fingerprintAvailable && !fingerprintListening) {
            if (fingerprintHelper != null) {
                fingerprintHelper.authenticate(fingerprintCallback);
                fingerprintListening = true;
            }
        }
        Log.d("ybc-505_ConfirmLockpsd", "startListeningForFingerprint " +
                "currentState = " + fingerprintListening);
    }

    private FingerprintManagerCompat.AuthenticationCallback fingerprintCallback = new FingerprintManagerCompat.AuthenticationCallback() {
        @Override
        public void onAuthenticationFailed() {
            headerText.setText(R.string.applock_finger_unlock_failure);
            headerText.setTextColor(context.getResources().getColor(R.color.applock_finger_error_color));

            // Fingerprint failures share the password counter. For example, going from 4 to 5
            // starts a 30000 ms countdown and saves the error time that refreshLockView reads.
            failedAttempts++;
            if (failedAttempts >= 5) {
                lockoutMillis = 30000;
                startLockTimer(lockoutMillis);
                AppPrefs.saveLastErrorTime(context, System.currentTimeMillis());
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            Log.d("ybc-505_ConfirmLockpsd", "PWD SUCCESSED onAuthenticationSucceeded"
                    + " mIsFpAuthRunning = " + fingerprintListening);
            // Cleared before onPasswordSuccess, so the stop in hidePasswordView does not cancel an
            // authentication that has already finished.
            fingerprintListening = false;
            onPasswordSuccess();
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            Log.d("ybc-505_ConfirmLockpsd", "onAuthenticationError(" + errMsgId + ")" + "  " +
                    "mIsFpAuthRunning = " + fingerprintListening);
            // Restarts only after a timeout while the flag is still set. stopListeningForFingerprint
            // clears it, so errors after a deliberate stop do not resume listening. Other errors
            // (lockout, hardware unavailable) would only repeat: listening resumes at the next
            // start or when the lockout countdown ends.
            if (fingerprintListening && errMsgId == FingerprintManager.FINGERPRINT_ERROR_TIMEOUT) {
                fingerprintHelper.authenticate(fingerprintCallback);
                Log.d("ybc-505_ConfirmLockpsd", "onAuthenticationError: restartFingerListen ");
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes before any layout is set; the return keeps the later code from touching views
        // that were never found.
        if (AppLockHelper.isHidden(this)) {
            finish();
            return;
        }
        // True while this screen is shown, and cleared again in onPause and onStop.
        AppLockHelper.hideTopInfo = true;
        activityRef = new WeakReference<Activity>(this);
        setContentView(R.layout.applock_activity_confirm_lock_password);

        intent = getIntent();
        context = this;
        fingerprintHelper = new FingerprintHelper(this);
        // Hardware availability combined with the user setting, fixed at creation. Later checks
        // read the setting again through isFingerprintSettingOn.
        fingerprintAvailable = fingerprintHelper.isFingerprintAvailable() && isFingerprintSettingOn();
        initViews();

        fingerprintListening = false;

        refreshLockView();
    }

    private void refreshLockView() {
        // Resumes a lockout begun less than 30 s ago. For example, an error 12000 ms ago starts an
        // 18000 ms countdown. An elapsed time of 0 or less, or of 30000 or more, starts none.
        long elapsedTime = System.currentTimeMillis() - AppPrefs.getLastErrorTime(this);

        if (elapsedTime > 0 && elapsedTime < 30000) {
            startLockTimer(30000 - elapsedTime);
        }

        // A missing or false start_form_self means the screen covers another app, so that app's
        // icon is loaded from the name extra. Otherwise the lock icon is shown.
        if (!intent.getBooleanExtra(
                "start_form_self", false)) {

            String appName = intent.getStringExtra("rlk_app_lock_receiver_name");
            // Show the icon of the locked application
            IconLoader.getInstance(this).loadIcon(appName, lockedAppIcon);
        } else {
            lockedAppIcon.setImageResource(R.drawable.ic_app_lock);
        }

        fingerprintIcon.setVisibility(fingerprintAvailable && isFingerprintSettingOn() ?
                View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both the header prompt and listening depend on fingerprint being usable now.
        if (fingerprintAvailable && isFingerprintSettingOn()) {
            headerText.setText(R.string.applock_lockpassword_confirm_your_password_or_finger_header);
            headerText.setTextColor(getResources().getColor(R.color.applock_security_text_color));
            Log.d("ybc-505_ConfirmLockpsd", "onStart: startListeningForFingerprint");
            startListeningForFingerprint();
        } else {
            headerText.setText(R.string.applock_lockpassword_confirm_your_password_header);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppLockHelper.hideTopInfo = true;
        Log.d("ybc-505_ConfirmLockpsd", "onResume: end");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLockHelper.hideTopInfo = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Listening always ends here. When the screen covers another app, it also cancels the
        // countdown and finishes, and the next launch restores any remaining lockout from the
        // saved error time.
        stopListeningForFingerprint();

        AppLockHelper.hideTopInfo = false;
        if (!intent.getBooleanExtra("start_form_self", false)) {
            if (lockTimer != null) {
                lockTimer.cancel();
            }
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Later checks of start_form_self and the app name read this intent, so it must be
        // replaced before refreshLockView.
        this.intent = intent;
        // The running authentication belongs to the old helper: it is cancelled and, if it was
        // running, started again on the new one.
        boolean listening = fingerprintListening;
        stopListeningForFingerprint();
        fingerprintHelper = new FingerprintHelper(this);
        refreshLockView();
        if (listening) {
            startListeningForFingerprint();
        }
    }

    private void initViews() {
        lockedAppIcon = (ImageView) findViewById(R.id.iv_lockedapp_icon);
        fingerprintIcon = (ImageView) findViewById(R.id.icon_fingerprinter);

        numberKeyboard = findViewById(R.id.numberKeyboard);
        NumberKeyboardView keyboardView = new NumberKeyboardView(context, numberKeyboard);
        keyboardView.setNumberKeyboardListener(numberKeyboardListener);

        inputKeyboardLayout = findViewById(R.id.input_keyboard_layout);
        passwordEntry = (EditText) findViewById(R.id.password_entry);

        headerText = (TextView) findViewById(R.id.headerText);
        // The same choice of prompt as in onStart and onLockTimerFinish.
        if (isFingerprintEnabled() && isFingerprintSettingOn()) {
            headerText.setText(R.string.applock_lockpassword_confirm_your_password_or_finger_header);
        } else {
            headerText.setText(R.string.applock_lockpassword_confirm_your_password_header);
        }

        footerText = (TextView) findViewById(R.id.footerText);

        forgetPasswordTimerText = (TextView) findViewById(R.id.forget_password_txt_timer);

        showPasswordBox = (CheckBox) findViewById(R.id.show_psd_box);

        // 1 means the digits were last shown in plain text; anything else masks them.
        int lastStatus = AppPrefs.getInt(context, "show_password", 0);
        // The box is set before its listener is attached, so restoring the saved state does
        // not write the preference again.
        showPasswordBox.setChecked(lastStatus == 1);

        passwordEntry.setInputType(lastStatus == 1 ? InputType.TYPE_CLASS_NUMBER : InputType.
                TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        showPasswordBox.setOnCheckedChangeListener(showPasswordListener);

        int questionIndex = AppPrefs.getIntWithDefault(context, FingerprintUtils.getSecurityQuestionIndexKey(), -1);
        // The forgot-password link appears only when a question index of 0 or more is stored.
        if (questionIndex >= 0) {
            forgetPasswordTimerText.setVisibility(View.VISIBLE);
            footerText.setVisibility(View.VISIBLE);
            forgetPasswordTimerText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(context, AnswerVerificationActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    hidePasswordView();
                }
            });
        } else {
            forgetPasswordTimerText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // When started from the app itself, references are cleared; otherwise the user is sent to
        // the launcher. Both paths then close the screen through hidePasswordView.
        if (intent.getBooleanExtra("start_form_self", false)) {
            AppLockHelper.clearActivityReferences();
        } else {
            AppLockHelper.goBackToLauncherWithTag(context, null, null);
        }

        hidePasswordView();
    }

    private void stopListeningForFingerprint() {
        // Cancels only while listening, so repeated calls do not cancel twice, and the flag ends
        // false either way.
        if (fingerprintHelper != null && fingerprintListening) {
            fingerprintHelper.cancel();
            fingerprintListening = false;
        }
        Log.d("ybc-505_ConfirmLockpsd", "stopListeningForFingerprint mIsFpAuthRunning = " + fingerprintListening);
    }

    private boolean isFingerprintEnabled() {
        return fingerprintAvailable;
    }

    private boolean isFingerprintSettingOn() {
        // Defaults to 1, so fingerprint use counts as on until another value is stored.
        return AppPrefs.getIntWithDefault(context, FingerprintUtils.getFingerprintUseKey(), 1) == 1;
    }

    private void verifyPassword() {
        // Checks the typed digits, not the text of the EditText.
        boolean result = PasswordUtils.checkPassword(context, passwordInput,
                context.getContentResolver());

        if (result) {
            onPasswordSuccess();
        } else {
            onPasswordWrong();
        }
    }

    private void onPasswordWrong() {
        // Entries shorter than 4 digits show the wrong message but are not counted. For example,
        // after four wrong 4-digit tries, "12" keeps the count at 4, and the next wrong 4-digit
        // try makes it 5 and locks.
        if (passwordInput.length() >= 4) {
            failedAttempts++;
        }

        // Locks on the counted try that brings the total to 5 or more; the keypad is hidden by
        // startLockTimer.
        if (failedAttempts >= 5 && passwordInput.length() >= 4) {
            startLockTimer(30000);

            inputEnabled = false;// Block input until the countdown ends

            AppPrefs.saveLastErrorTime(context, System.currentTimeMillis());
        }

        // showMessage sets the header and also clears the field, before passwordInput itself is
        // emptied.
        showMessage(R.string.applock_lockpattern_need_to_unlock_wrong);

        // Clear the recorded password.
        passwordEntry.setText("");
        passwordInput = "";
    }

    private void onPasswordSuccess() {
        AppLockHelper.setLocked(true);

        // Covering another app: the service is told which app passed. Started from the app itself:
        // the caller receives RESULT_OK.
        if (!intent.getBooleanExtra(
                "start_form_self", false)) {

            startAppLockService();
        } else {
            // Indicate that the password has been verified.
            Log.d("ybc-505_ConfirmLockpsd", "confirmPasswordSuccess: RESULT_OK");
            setResult(Activity.RESULT_OK);
        }

        // Clear the recorded password.
        passwordEntry.setText("");
        passwordInput = "";

        // Announces a successful unlock to any receiver registered for this action.
        Intent i = new Intent();
        i.setAction("applock_unlock_success_gp");
        context.sendBroadcast(i);

        hidePasswordView();
    }

    /**
     * Closes the screen with a fade. Stopping the fingerprint and cancelling the timer first keeps
     * neither running once the activity is finished.
     */
    private void hidePasswordView() {
        stopListeningForFingerprint();
        if (lockTimer != null) {
            Log.d("ybc-505_ConfirmLockpsd", "hidePasswordView: attempTime = " + lockoutMillis);
            // Saved only when a timer was ever started. After a finished timer, lockoutMillis is
            // 0, so 0 is stored.
            AppPrefs.saveLastShowCountTime(this, System.currentTimeMillis());
            AppPrefs.saveCountdownTimer(this, lockoutMillis);
            lockTimer.cancel();
        }

        finish();
        overridePendingTransition(R.anim.applock_ad_fade_in, R.anim.applock_ad_fade_out);
    }

    private void startLockTimer(long durationMillis) {
        // Hides the keypad and shows the footer that carries the seconds left.
        inputKeyboardLayout.setVisibility(View.INVISIBLE);
        footerText.setVisibility(View.VISIBLE);
        headerText.setTextColor(getResources().getColor(R.color.applock_security_text_color));

        // Start Timer count down. A countdown still running is replaced, not left running.
        if (lockTimer != null) {
            lockTimer.cancel();
        }
        // Ticks once per second. The seconds are truncated, so 29999 ms shows 29.
        lockTimer = new CountDownTimer(durationMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int secondsRemaining = (int) (millisUntilFinished / 1000);
                headerText.setText(context.getString(R.string.applock_lockpassword_too_many_failed_confirmation_attempts_header));
                footerText.setText(context.getString(R.string.applock_lockpassword_too_many_failed_confirmation_attempts_footer, secondsRemaining));
                // Keeps the remaining time current, so hidePasswordView can store it at any
                // moment.
                lockoutMillis = millisUntilFinished;
                // stop listening for fingerprints till retry
                stopListeningForFingerprint();
            }

            @Override
            public void onFinish() {
                onLockTimerFinish();
            }
        }.start();
    }

    /**
     * Ends a lockout: it zeroes the counter, restores the prompt and keypad, and re-enables input.
     */
    private void onLockTimerFinish() {
        headerText.setTextColor(getResources().getColor(R.color.applock_security_text_color));

        failedAttempts = 0;
        if (isFingerprintEnabled() && isFingerprintSettingOn()) {
            headerText.setText(R.string.applock_lockpassword_confirm_your_password_or_finger_header);
        } else {
            headerText.setText(R.string.applock_lockpassword_confirm_your_password_header);
        }
        footerText.setVisibility(View.INVISIBLE);
        inputKeyboardLayout.setVisibility(View.VISIBLE);

        lockoutMillis = 0;
        inputEnabled = true;

        Log.d("ybc-505_ConfirmLockpsd", "PWD CountDownTimer onFinish "
                + "mIsFpAuthRunning = " + fingerprintListening);
        // start listening for fingerprints again
        fingerprintListening = false;
        Log.d("ybc-505_ConfirmLockpsd", "updateView: startListeningForFingerprint");
        startListeningForFingerprint();
    }

    private void startAppLockService() {

        Intent serviceIntent = new Intent();
        // The locked app's name from the launching intent is passed under "passed".
        serviceIntent.putExtra("passed", intent.getStringExtra("rlk_app_lock_receiver_name"));
        serviceIntent.setClass(context, AppLockService.class);
        context.startService(serviceIntent);
    }

    private void showMessage(int resId) {
        headerText.setText(resId);
        // Every message also empties the visible entry.
        passwordEntry.setText(null);
    }

    /**
     * Static, so other code can finish the instance last created without holding a reference to
     * it.
     */
    public static void releaseActivity() {
        AppLockHelper.finishActivityRef(activityRef);
        activityRef = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
