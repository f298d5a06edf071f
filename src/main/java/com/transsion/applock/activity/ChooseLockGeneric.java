/*
 * Runs the set-lock flow inside one activity: the preference list picks pattern or PIN, and
 * showStep then lays the chosen entry screen over the hidden list. Pattern drawings arrive through
 * patternListener and PIN digits through numberKeyboardListener into submitPassword. Both paths
 * share firstEntry as a two-stage state: the first valid entry is stored, and the second must
 * equal it. A match calls PasswordUtils to save and then onLockSaved, which finishes with
 * RESULT_OK. closeStep undoes showStep, and stepView being non-null is how the back key knows an
 * entry step is open.
 */
package com.transsion.applock.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.applock.util.AppPrefs;
import com.transsion.applock.util.PasswordUtils;
import com.transsion.applock.util.PatternUtils;
import com.transsion.applock.view.LockPatternView;
import com.transsion.applock.view.NumberKeyboardView;
import com.transsion.applock.widget.ToastHelper;
import com.transsion.applocknprotect.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Sets the lock. The list offers pattern or PIN; picking one shows the confirm screen's layout
 * over the list, where the entry is made twice. A match is saved and the screen finishes with
 * RESULT_OK. Back from an entry step returns to the list, and back from the list leaves without a
 * result.
 */
public class ChooseLockGeneric extends PreferenceActivity {
    /**
     * Weak so the static field never keeps a destroyed activity alive; it lets
     * finishExistingInstance close the most recently created instance.
     */
    private static WeakReference<ChooseLockGeneric> activityRef = null;

    /**
     * Must match the keys in R.xml.applock_choose_lock; wayClickListener opens the pattern step
     * only for KEY_PATTERN, and any other key opens the PIN step.
     */
    public static final String KEY_PATTERN = "choose_lock_pattern";
    public static final String KEY_PASSWORD = "choose_lock_password";

    /**
     * Applies to both ways: pattern cells and PIN digits. For example a 3-cell pattern or the PIN
     * "123" only shows the too-short header.
     */
    private static final int MIN_LENGTH = 4;
    // Same limit as ConfirmLockPasswordActivity, so every saved PIN can be typed there.
    private static final int MAX_PASSWORD_LENGTH = 16;

    /** The preference list's own content, hidden while an entry step is shown. */
    private View listView;
    /**
     * Root of the inflated entry layout; non-null exactly while an entry step is on screen, which
     * onBackPressed relies on.
     */
    private View stepView;
    private TextView headerText;
    private LockPatternView lockPatternView;
    private TextView passwordEntry;
    /**
     * The digits typed so far; passwordEntry only displays this string, so every edit writes it
     * back with setText.
     */
    private String passwordInput = "";
    /** The first accepted entry of the current step; null until one is made. */
    private String firstEntry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwritten on every creation, so finishExistingInstance reaches only the newest
        // instance.
        activityRef = new WeakReference<ChooseLockGeneric>(this);

        // The header and the two ways are PreferenceWithImageChoose rows; each way shows its
        // text_content.
        addPreferencesFromResource(R.xml.applock_choose_lock);
        findPreference(KEY_PATTERN).setOnPreferenceClickListener(wayClickListener);
        findPreference(KEY_PASSWORD).setOnPreferenceClickListener(wayClickListener);
    }

    /**
     * Shared by both way rows; the preference key decides which step opens.
     */
    private Preference.OnPreferenceClickListener wayClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (KEY_PATTERN.equals(preference.getKey())) {
                showPatternStep();
            } else {
                showPasswordStep();
            }
            // Returning true marks the click as handled.
            return true;
        }
    };

    /**
     * Inflates layoutId over the hidden list and binds the views both steps share.
     */
    private void showStep(int layoutId) {
        // The list is child 0 of the window content; it is captured once, while no step view has
        // been added yet.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (listView == null) {
            listView = content.getChildAt(0);
        }
        listView.setVisibility(View.GONE);
        // Inflated without attaching and then added, so stepView holds the step's own root, which
        // closeStep can remove by reference.
        stepView = getLayoutInflater().inflate(layoutId, content, false);
        content.addView(stepView);
        // Every step opens at the first-entry stage, even after backing out of an earlier attempt.
        firstEntry = null;

        // findViewById searches the whole window, so these ids resolve inside the step just added,
        // not in the hidden list.
        headerText = (TextView) findViewById(R.id.headerText);
        findViewById(R.id.footerText).setVisibility(View.GONE);
        // The confirm screen's icons: no locked app and no fingerprint here.
        ((ImageView) findViewById(R.id.iv_lockedapp_icon)).setImageResource(R.drawable.ic_app_lock);
        findViewById(R.id.icon_fingerprinter).setVisibility(View.INVISIBLE);
    }

    /**
     * Reverses showStep: removes the step, drops its view references and stage, and shows the list
     * again.
     */
    private void closeStep() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        content.removeView(stepView);
        stepView = null;
        lockPatternView = null;
        passwordEntry = null;
        // Reopening a step after back never reuses an entry from the abandoned attempt.
        firstEntry = null;
        listView.setVisibility(View.VISIBLE);
    }

    private void showPatternStep() {
        showStep(R.layout.applock_activity_confirm_lock_pattern);
        findViewById(R.id.forget_password_txt).setVisibility(View.GONE);
        lockPatternView = (LockPatternView) findViewById(R.id.lockPattern);
        // No haptic pulse per cell while setting the pattern.
        lockPatternView.setTactileFeedbackEnabled(false);
        // The new pattern is always shown while it is being set.
        lockPatternView.setInStealthMode(false);
        lockPatternView.setOnPatternListener(patternListener);
        headerText.setText(R.string.applock_choose_pattern_header);
    }

    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // A short pattern keeps the current stage: first drawing or confirmation.
            if (pattern.size() < MIN_LENGTH) {
                headerText.setText(R.string.applock_choose_pattern_too_short);
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                return;
            }
            // Gives the same digit string for the same drawing, so the two drawings are compared
            // as strings.
            String entry = PatternUtils.patternToString(pattern);
            if (firstEntry == null) {
                firstEntry = entry;
                // clearPattern also returns the view to Correct mode, so the confirmation drawing
                // starts blank.
                lockPatternView.clearPattern();
                headerText.setText(R.string.applock_choose_pattern_confirm);
            } else if (firstEntry.equals(entry)) {
                PasswordUtils.savePattern(ChooseLockGeneric.this, entry, getContentResolver());
                onLockSaved();
            } else {
                // A mismatch starts over from the first drawing.
                firstEntry = null;
                // The wrong drawing stays shown in the error colour until the next touch, whose
                // ACTION_DOWN clears it.
                headerText.setText(R.string.applock_choose_pattern_mismatch);
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            }
        }

        // Only the finished pattern matters here; start, cell and clear events are ignored.
        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternStart() {
        }

        @Override
        public void onPatternCleared() {
        }
    };

    private void showPasswordStep() {
        showStep(R.layout.applock_activity_confirm_lock_password);
        findViewById(R.id.forget_password_txt_timer).setVisibility(View.GONE);
        // Reset because the step can be reopened after back with digits still held from before.
        passwordInput = "";
        passwordEntry = (TextView) findViewById(R.id.password_entry);

        View numberKeyboard = findViewById(R.id.numberKeyboard);
        // The keyboard's buttons live in the inflated layout; NumberKeyboardView only wraps that
        // view and forwards its clicks.
        NumberKeyboardView keyboardView = new NumberKeyboardView(this, numberKeyboard);
        keyboardView.setNumberKeyboardListener(numberKeyboardListener);

        // Same "show_password" setting as the confirm screen.
        boolean showDigits = AppPrefs.getInt(this, "show_password", 0) == 1;
        CheckBox showPasswordBox = (CheckBox) findViewById(R.id.show_psd_box);
        showPasswordBox.setChecked(showDigits);
        // Applied before the listener is attached, so restoring the saved choice does not write it
        // back.
        setDigitsShown(showDigits);
        showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setDigitsShown(isChecked);
                AppPrefs.putInt(ChooseLockGeneric.this, "show_password", isChecked ? 1 : 0);
            }
        });
        headerText.setText(R.string.applock_choose_password_header);
    }

    private void setDigitsShown(boolean shown) {
        // Only the rendering of passwordEntry changes; the stored digits in passwordInput are the
        // same either way.
        passwordEntry.setInputType(shown ? InputType.TYPE_CLASS_NUMBER
                : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    private NumberKeyboardView.NumberKeyboardListener numberKeyboardListener = new NumberKeyboardView.NumberKeyboardListener() {
        @Override
        public void onNumberClick(String num) {
            // At 16 digits a further key is refused with a toast and the text stays as it is.
            if (passwordInput.length() < MAX_PASSWORD_LENGTH) {
                passwordInput = passwordInput + num;
                passwordEntry.setText(passwordInput);
            } else {
                ToastHelper.showToast(getApplicationContext(), R.string.applock_max_input);
            }
        }

        @Override
        public void onDeleteClick() {
            // The guard keeps substring from failing on an empty input; the text is refreshed
            // either way.
            if (passwordInput.length() > 0) {
                passwordInput = passwordInput.substring(0, passwordInput.length() - 1);
            }
            passwordEntry.setText(passwordInput);
        }

        @Override
        public void onDeleteLongClick() {
            // A long press on delete clears the whole entry at once.
            passwordInput = "";
            passwordEntry.setText(passwordInput);
        }

        @Override
        public void onOkClick() {
            submitPassword();
        }

        @Override
        public void onFooterClick() {
        }
    };

    private void submitPassword() {
        // A short PIN keeps the current stage: first entry or confirmation.
        if (passwordInput.length() < MIN_LENGTH) {
            headerText.setText(R.string.applock_choose_password_too_short);
        } else if (firstEntry == null) {
            // The first valid PIN is kept and the field is emptied below for the confirmation.
            firstEntry = passwordInput;
            headerText.setText(R.string.applock_choose_password_confirm);
        } else if (firstEntry.equals(passwordInput)) {
            PasswordUtils.savePassword(this, passwordInput, getContentResolver());
            onLockSaved();
            // Returns early because the activity is finishing; the field is not cleared.
            return;
        } else {
            // A mismatch starts over from the first entry.
            firstEntry = null;
            headerText.setText(R.string.applock_choose_password_mismatch);
        }
        // Reached after a too-short PIN, a first entry or a mismatch; each starts the next attempt
        // from an empty field.
        passwordInput = "";
        passwordEntry.setText(passwordInput);
    }

    private void onLockSaved() {
        // AppLockSettings offers fingerprint unlock once this screen returns to it.
        getSharedPreferences("finger", MODE_PRIVATE).edit().putBoolean("fingerDialog", true).commit();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // While an entry step is shown, back only returns to the list and does not leave.
        if (stepView != null) {
            closeStep();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Callable from anywhere; a static call that finishes the last created instance if it is still
     * alive.
     */
    public static void finishExistingInstance() {
        // No-op if no instance was created, it has been collected, or it is already finishing.
        if (activityRef != null) {
            ChooseLockGeneric instance = activityRef.get();
            if (instance != null && !instance.isFinishing()) {
                instance.finish();
            }
        }
    }
}
