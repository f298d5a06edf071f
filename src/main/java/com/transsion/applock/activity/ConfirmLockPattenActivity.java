/*
 * Guards a locked app behind a pattern or fingerprint check. On success it either tells the lock
 * service which package passed or returns RESULT_OK to the caller, depending on the
 * "start_form_self" extra. A drawn pattern goes from the pattern listener to
 * PasswordUtils.checkPattern. Pattern and fingerprint failures share one counter, and the fifth
 * counted failure starts a 30-second CountDownTimer that hides the pattern view and keeps
 * fingerprint listening off until it ends. The lockout start time is saved to AppPrefs so a
 * recreated screen can resume the remaining time, and the fingerprintRunning flag stops
 * authentication from being started twice.
 */
package com.transsion.applock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.applock.service.AppLockService;
import com.transsion.applock.util.AppLockHelper;
import com.transsion.applock.util.AppPrefs;
import com.transsion.applock.util.FingerprintHelper;
import com.transsion.applock.util.FingerprintUtils;
import com.transsion.applock.util.IconLoader;
import com.transsion.applock.util.PasswordUtils;
import com.transsion.applock.util.PatternUtils;
import com.transsion.applock.view.LockPatternView;
import com.transsion.applock.widget.ToastHelper;
import com.transsion.applocknprotect.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class ConfirmLockPattenActivity extends BaseActivity {

    private Intent intent;
    /**
     * Counts wrong patterns of at least 4 cells together with failed fingerprint reads; reaching 5
     * starts a lockout, and only the countdown's onFinish resets it to 0.
     */
    private int failedAttempts;
    /**
     * Remaining lockout time in ms, refreshed on every tick; finishConfirm stores it alongside the
     * current time.
     */
    private long lockoutMillis = 0;
    private FingerprintHelper fingerprintHelper;
    /**
     * Stays non-null after the first lockout; onStop and finishConfirm cancel it so it stops
     * ticking once the screen closes.
     */
    private CountDownTimer lockoutTimer;
    private Context context;
    private SharedPreferences prefs;
    private ImageView appIcon;
    private ImageView fingerprintIcon;
    /**
     * True only when the helper reports fingerprint hardware and the user setting is on; the
     * header text, the icon and listening all depend on it.
     */
    private boolean fingerprintEnabled;
    private TextView headerText;
    private TextView footerText;
    private TextView forgetPasswordText;
    private LockPatternView lockPatternView;
    /**
     * Kept static but weak so releaseActivity can finish the current instance from outside without
     * keeping it alive.
     */
    private static WeakReference<Activity> activityRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app lock is hidden, the screen closes at once, before any layout or state is
        // set up.
        if (AppLockHelper.isHidden(this)) {
            finish();
            return;
        }
        // Set true while this screen is shown; onPause and onStop set it back to false.
        AppLockHelper.hideTopInfo = true;
        activityRef = new WeakReference<Activity>(this);
        setContentView(R.layout.applock_activity_confirm_lock_pattern);
        intent = getIntent();
        context = ConfirmLockPattenActivity.this;
        fingerprintHelper = new FingerprintHelper(this);
        // Read for the "display" flag that puts the pattern view in stealth mode in setupView and
        // onNewIntent.
        prefs = getSharedPreferences("pattern", Context.MODE_PRIVATE);
        // isFingerprintSettingOn reads context, so context must already be assigned before this
        // line.
        fingerprintEnabled = fingerprintHelper.isFingerprintAvailable() && isFingerprintSettingOn();
        initViews();
        // Cleared before onStart runs so its first startListeningForFingerprint call is not
        // skipped.
        fingerprintRunning = false;
        setupView();
    }

    private void initViews() {
        appIcon = (ImageView) findViewById(R.id.iv_lockedapp_icon);
        fingerprintIcon = (ImageView) findViewById(R.id.icon_fingerprinter);
        headerText = (TextView) findViewById(R.id.headerText);
        lockPatternView = (LockPatternView) findViewById(R.id.lockPattern);
        footerText = (TextView) findViewById(R.id.footerText);
        forgetPasswordText = (TextView) findViewById(R.id.forget_password_txt);
        // "Forgot password" is only offered once a security question has been set
        int questionId = AppPrefs.getIntWithDefault(context, FingerprintUtils.getSecurityQuestionIndexKey(), -1);
        if (questionId >= 0) {
            forgetPasswordText.setVisibility(View.VISIBLE);
            forgetPasswordText.setOnClickListener(forgetPasswordClickListener);
        } else {
            forgetPasswordText.setVisibility(View.GONE);
        }
        lockPatternView.setTactileFeedbackEnabled(false);
        lockPatternView.setOnPatternListener(patternListener);
        setUiState(UnlockState.NeedToUnlock);
    }

    private void setupView() {
        // Resume a lockout that started less than 30 seconds ago
        long elapsedTime = System.currentTimeMillis() - AppPrefs.getLastErrorTime(this);
        if ((elapsedTime > 0) && (elapsedTime < 30000)) {
            startLockout(30000 - elapsedTime);
        }
        boolean stealthMode = prefs.getBoolean("display", false);
        lockPatternView.setInStealthMode(stealthMode);
        // When "start_form_self" is false, the locked package named in
        // "rlk_app_lock_receiver_name" supplies the icon; otherwise the app lock's own icon is
        // shown.
        boolean startedSelf = intent.getBooleanExtra("start_form_self", false);
        if (!startedSelf) {
            String packageName = intent.getStringExtra("rlk_app_lock_receiver_name");
            IconLoader.getInstance(this)
                     .loadIcon(packageName, appIcon);
        } else {
            appIcon.setImageResource(R.drawable.ic_app_lock);
        }
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        fingerprintIcon.setVisibility(fingerprintEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listening starts each time the screen becomes visible and is stopped in onStop, so
        // fingerprint reading runs only between the two.
        if (isFingerprintAvailable()) {
            headerText.setText(R.string.applock_lockpattern_or_finger_need_to_unlock);
            headerText.setTextColor(getResources().getColor(R.color.applock_security_text_color));
            Log.d("ConfirmLockPattenAct", "onStart: startListeningForFingerprint");
            startListeningForFingerprint();
        } else {
            headerText.setText(R.string.applock_lockpattern_need_to_unlock);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.intent = intent;
        // Rerunning setupView with the new intent reloads the icon and may resume a saved lockout.
        setupView();
        fingerprintEnabled = (fingerprintHelper.isFingerprintAvailable() && isFingerprintSettingOn());
        boolean stealthMode = prefs.getBoolean("display", false);
        lockPatternView.setInStealthMode(stealthMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLockHelper.hideTopInfo = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLockHelper.hideTopInfo = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopListeningForFingerprint();
        AppLockHelper.hideTopInfo = false;
        boolean startedSelf = intent.getBooleanExtra("start_form_self", false);
        // A screen opened over another app is finished as soon as it is hidden; a self-started one
        // stays unless a monkey test is running. The timer is cancelled first so it no longer
        // ticks.
        if (!startedSelf || ActivityManager.isUserAMonkey()) {
            if (lockoutTimer != null) {
                lockoutTimer.cancel();
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 116 tells a caller waiting for a result that the check was dismissed with
        // back.
        setResult(116);
        boolean startedSelf = intent.getBooleanExtra("start_form_self", false);
        if (startedSelf) {
            // Self-started: only the helper's activity references are cleared. Otherwise the user
            // is sent to the launcher instead of back into the locked app.
            AppLockHelper.clearActivityReferences();
        } else {
            AppLockHelper.goBackToLauncherWithTag(context, null, null);
        }
        finishConfirm();
    }

    private void setUiState(UnlockState unlockState) {
        // Resetting the colour first undoes the error colour set by a failed fingerprint read.
        headerText.setTextColor(getResources().getColor(R.color.applock_security_text_color));
        switch (unlockState) {
            case NeedToUnlock:
                if (isFingerprintAvailable()) {
                    headerText.setText(R.string.applock_lockpattern_or_finger_need_to_unlock);
                } else {
                    headerText.setText(R.string.applock_lockpattern_need_to_unlock);
                }
                footerText.setVisibility(View.GONE);
                footerText.setText(R.string.applock_lockpattern_need_to_unlock_footer);
                lockPatternView.setEnabled(true);
                lockPatternView.enableInput();
                lockPatternView.setVisibility(View.VISIBLE);
                break;
            case NeedToUnlockWrong:
                headerText.setText(R.string.applock_lockpattern_need_to_unlock_wrong);
                footerText.setText(R.string.applock_lockpattern_need_to_unlock_wrong_footer);
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                lockPatternView.setEnabled(true);
                lockPatternView.enableInput();
                break;
            // Only clears and disables the pattern; startLockout itself hides the view and shows
            // the footer.
            case LockedOut:
                lockPatternView.clearPattern();
                lockPatternView.setEnabled(false);
                break;
            default:
                break;
        }
        // Announced on every state change so screen reader users hear the new prompt.
        headerText.announceForAccessibility(headerText.getText());
    }

    private void onWrongPattern(List<LockPatternView.Cell> pattern) {
        // Patterns shorter than 4 cells do not count as failed attempts
        if (pattern.size() >= 4) {
            failedAttempts++;
            // Example: after four counted failures of either kind, a fifth wrong pattern of 4 or
            // more cells sets 30000 ms, starts the countdown and stores the time that setupView
            // later reads.
            if (failedAttempts >= 5) {
                lockoutMillis = 30000;
                startLockout(lockoutMillis);
                AppPrefs.saveLastErrorTime(context, System.currentTimeMillis());
            } else {
                setUiState(UnlockState.NeedToUnlockWrong);
                scheduleErrorReset();
            }
        } else {
            // A short pattern still shows the wrong state and is cleared after 2 s, but it leaves
            // the counter unchanged.
            setUiState(UnlockState.NeedToUnlockWrong);
            scheduleErrorReset();
        }
    }

    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // The drawn cells are turned into a string and compared by PasswordUtils against the
            // stored pattern through the content resolver.
            String patternString = PatternUtils.patternToString(pattern);
            if (PasswordUtils.checkPattern(context, patternString, context
                    .getContentResolver())) {
                onUnlockSuccess();
            } else {
                onWrongPattern(pattern);
            }
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternStart() {
            // A new drawing cancels any pending clear so it doesn't wipe the pattern being drawn.
            lockPatternView.removeCallbacks(hideErrorRunnable);
        }

        @Override
        public void onPatternCleared() {
            lockPatternView.removeCallbacks(hideErrorRunnable);
        }
    };

    private void onUnlockSuccess() {
        Log.i("AppLock_dev", "confirmPatternSuccess");
        AppLockHelper.setLocked(true);

        boolean startedSelf = intent.getBooleanExtra("start_form_self", false);
        if (!startedSelf) {
            // AppLockService learns which package was unlocked through the "passed" extra.
            startAppLockService();
        } else {
            Log.d("ConfirmLockPattenAct", "confirmPasswordSuccess: RESULT_OK");
            setResult(RESULT_OK);
        }
        scheduleErrorReset();
        finishConfirm();
        // This local intent shadows the field; the broadcast is sent after finishConfirm has
        // already called finish.
        Intent intent = new Intent();
        intent.setAction("applock_unlock_success_gp");
        context.sendBroadcast(intent);
    }

    private void finishConfirm() {
        stopListeningForFingerprint();
        if (lockoutTimer != null) {
            Log.d("ConfirmLockPattenAct", "hidePasswordView: attempTime = " + lockoutMillis);
            // Only when a lockout timer exists are the current time and the remaining ms stored;
            // finishing with 12000 ms left saves 12000.
            AppPrefs.saveLastShowCountTime(ConfirmLockPattenActivity.this, System.currentTimeMillis());
            AppPrefs.saveCountdownTimer(ConfirmLockPattenActivity.this, lockoutMillis);
            lockoutTimer.cancel();
        }
        finish();
        // Must follow finish so the fade animations replace the default closing transition.
        overridePendingTransition(R.anim.applock_ad_fade_in, R.anim.applock_ad_fade_out);
    }

    private void startLockout(long time) {
        Log.d("ConfirmLockPattenAct", "handleAttemptLockout: time = " + time);
        setUiState(UnlockState.LockedOut);
        headerText.setTextColor(getResources().getColor(R.color.applock_security_text_color));
        lockPatternView.setVisibility(View.GONE);
        footerText.setVisibility(View.VISIBLE);
        // A countdown still running is replaced, not left running beside the new one.
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
        }
        // Ticks every 1000 ms. The seconds shown are truncated, so 17999 ms left shows 17.
        lockoutTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                headerText.setText(
                        R.string.applock_lockpattern_too_many_failed_confirmation_attempts_header);
                int sec = (int) (millisUntilFinished / 1000);
                footerText.setText(context.getString(
                        R.string.applock_lockpattern_too_many_failed_confirmation_attempts_footer,
                        sec));
                lockoutMillis = millisUntilFinished;
                // Called on every tick so fingerprint reading stays off for the whole lockout,
                // even if something started it meanwhile.
                stopListeningForFingerprint();
            }

            @Override
            public void onFinish() {
                // Resetting the counter here gives five fresh attempts after the lockout.
                failedAttempts = 0;
                lockoutMillis = 0;
                Log.d("dev_applock", "PAT CountDownTimer onFinish mIsFpAuthRunning = "
                        + fingerprintRunning);
                // Cleared so the following startListeningForFingerprint call isn't skipped.
                fingerprintRunning = false;
                startListeningForFingerprint();
                setUiState(UnlockState.NeedToUnlock);
            }
        }.start();
    }

    private void scheduleErrorReset() {
        lockPatternView.removeCallbacks(hideErrorRunnable);
        // Removing before posting keeps a single pending clear, 2000 ms after the latest error.
        lockPatternView.postDelayed(hideErrorRunnable, 2000);
    }

    private Runnable hideErrorRunnable = new Runnable() {
        @Override
        public void run() {
            // Only the pattern is cleared; the header keeps its wrong-pattern text until the next
            // state change.
            lockPatternView.clearPattern();
        }
    };

    private enum UnlockState {
        NeedToUnlock,
        NeedToUnlockWrong,
        LockedOut
    }

    public boolean isFingerprintAvailable() {
        // Returns the cached flag from onCreate or onNewIntent, not a fresh hardware check.
        return fingerprintEnabled;
    }

    private boolean isFingerprintSettingOn() {
        // With default 1, fingerprint use counts as on until another value is stored.
        return AppPrefs.getIntWithDefault(context, FingerprintUtils.getFingerprintUseKey(), 1) == 1;
    }

    private View.OnClickListener forgetPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String answer = String.valueOf(AppPrefs.getIntOrMinusOne(context, FingerprintUtils.getSecurityQuestionIndexKey()));
            if (answer != null && !answer.equals("")) {
                Intent intent = new Intent();
                intent.setClass(context, AnswerVerificationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // This screen closes after launching verification, saving any running lockout just
                // as back and success do.
                finishConfirm();
            } else {
                ToastHelper.showToast(context, R.string.applock_answer_not_empty);
            }
        }
    };

    /**
     * True from a started authenticate call until stopListeningForFingerprint, a successful read,
     * a lockout tick or the end of a lockout.
     */
    private boolean fingerprintRunning = false;
    @SuppressLint("NewApi")
    private FingerprintManagerCompat.AuthenticationCallback fingerprintCallback = new FingerprintManagerCompat.AuthenticationCallback() {
        @Override
        public void onAuthenticationFailed() {
            // The error colour set here stays until setUiState or startLockout resets it.
            headerText.setText(R.string.applock_finger_unlock_failure);
            headerText.setTextColor(
                    context.getResources().getColor(R.color.applock_finger_error_color));
            // Fingerprint failures add to the same counter as patterns, so three wrong patterns
            // and then two failed touches start a lockout.
            failedAttempts += 1;
            if (failedAttempts >= 5) {
                lockoutMillis = 30000;
                startLockout(lockoutMillis);
                AppPrefs.saveLastErrorTime(context, System.currentTimeMillis());
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            Log.d("dev_applock", "PAT SUCCESSED onAuthenticationSucceeded mIsFpAuthRunning = "
                    + fingerprintRunning);
            // Cleared before onUnlockSuccess, whose finishConfirm also cancels listening.
            fingerprintRunning = false;
            onUnlockSuccess();
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {

        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            Log.d("ConfirmLockPattenAct", "PAT ERROR(" + errMsgId
                    + ") onAuthenticationError mIsFpAuthRunning = " + fingerprintRunning);
            // Listening restarts only after a timeout while the flag is set. After
            // stopListeningForFingerprint clears it, nothing restarts here. Other errors (lockout,
            // hardware unavailable) would only repeat: listening resumes at the next start or when
            // the lockout countdown ends.
            if (fingerprintRunning && errMsgId == FingerprintManager.FINGERPRINT_ERROR_TIMEOUT) {
                fingerprintHelper.authenticate(fingerprintCallback);
                Log.d("ConfirmLockPattenAct", "onAuthenticationError: restartFingerListen ");
            }
        }
    };

    public void startListeningForFingerprint() {
        Log.d("ConfirmLockPattenAct",
                "startListeningForFingerprint lastState = " + fingerprintRunning);
        // Skipped while already running so the callback isn't registered twice; without the
        // permission the flag stays false.
        if (fingerprintEnabled && !fingerprintRunning) {
            if (checkSelfPermission(
                    "android.permission.USE_FINGERPRINT") == PackageManager.PERMISSION_GRANTED) {
                if (fingerprintHelper != null) {
                    fingerprintHelper.authenticate(fingerprintCallback);
                    fingerprintRunning = true;
                }
            }
        }
        Log.d("ConfirmLockPattenAct",
                "startListeningForFingerprint currentState = " + fingerprintRunning);
    }

    private void stopListeningForFingerprint() {
        if (fingerprintHelper != null) {
            // Cancel is called even when nothing is running, and the flag is cleared either way.
            fingerprintHelper.cancel();
        }
        fingerprintRunning = false;
        Log.d("ConfirmLockPattenAct",
                "stopListeningForFingerprint mIsFpAuthRunning = " + fingerprintRunning);
    }

    private void startAppLockService() {
        Intent appIntent = new Intent();
        // The package name comes from the intent this screen was started with; getStringExtra
        // returns null when the extra is absent.
        appIntent.putExtra("passed", intent.getStringExtra("rlk_app_lock_receiver_name"));
        appIntent.setClass(context, AppLockService.class);
        context.startService(appIntent);
    }

    public static void releaseActivity() {
        // activityRef is null afterwards, so a second call passes null to the helper.
        AppLockHelper.finishActivityRef(activityRef);
        activityRef = null;
    }
}
