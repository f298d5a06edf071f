/*
 * Lets the user pick a security question from a drop-down list and type an answer, then saves the
 * question index and the answer under keys from FingerprintUtils, logs analytics events and
 * finishes. Every exit the screen offers (submit, back key, back arrow, home) sets RESULT_OK,
 * which MainActivity reads as a reason to skip its next unlock check. After the first resume, each
 * onResume asks AppLockHelper.verifyUnlock unless request 110 came back with RESULT_OK. A static
 * weak reference lets finishSecurityQuestion close the live instance.
 */
package com.transsion.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.transsion.applock.util.ActivityHelper;
import com.transsion.applock.util.AnalyticsHelper;
import com.transsion.applock.util.AppLockHelper;
import com.transsion.applock.util.AppPrefs;
import com.transsion.applock.util.FingerprintUtils;
import com.transsion.applock.widget.ToastHelper;
import com.transsion.applocknprotect.R;

import java.lang.ref.WeakReference;

public class SecurityQuestionActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Typed as BaseActivity so it can be passed to AppLockHelper.finishActivity; set in onCreate.
     */
    protected static WeakReference<BaseActivity> instance;
    private LinearLayout spinnerLayout;
    private TextView questionText, hintText;
    private ImageView dropArrow;
    private EditText answerEdit;
    private String[] questions;
    private PopupWindow mQuestionPopWin;
    /**
     * Index into questions of the question shown; it stays 0 until the user picks from the popup,
     * matching the first question set in onCreate.
     */
    private int selectedIndex;
    /**
     * False means the next onResume skips verification and flips this to true; while it is true,
     * every resume calls verifyUnlock.
     */
    private boolean skipResumeCheck;

    private FingerprintManager fingerprintManager;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_security_question);
        ActivityHelper.initActivity(this);

        fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

        answerEdit = (EditText) findViewById(R.id.answer_edit);
        ImageView imageView = (ImageView) findViewById(R.id.last_step);
        imageView.setOnClickListener(this);
        TextView finishBtn = (TextView) findViewById(R.id.finishBtn);
        finishBtn.setOnClickListener(this);
        answerEdit.setOnEditorActionListener(this);

        questions = getResources().getStringArray(R.array.applock_security_questions);
        spinnerLayout = (LinearLayout) findViewById(R.id.spinner_layout);
        spinnerLayout.setOnClickListener(this);
        questionText = (TextView) findViewById(R.id.question_spinner_txt);
        // The first question is shown while selectedIndex is still 0, so submitting without
        // opening the list saves question 0.
        questionText.setText(questions[0]);
        dropArrow = (ImageView) findViewById(R.id.drop_img);
        hintText = (TextView) findViewById(R.id.hint_txt);
        hintText.setText("");
        instance = new WeakReference<BaseActivity>(this);
        // Starts false so the resume that follows creation does not ask for the unlock again.
        skipResumeCheck = false;
    }

    /**
     * Builds a new popup on every tap, as wide as the spinner row and anchored below it. Because
     * the popup is focusable and outside-touchable, a tap outside dismisses it; the arrow points
     * up while it is open, and the dismiss listener turns it back down.
     */
    private void showQuestionPopup() {
        View mSpinnerView = LayoutInflater.from(this).inflate(R.layout.applock_simple_spinner, null);
        mQuestionPopWin = new PopupWindow(spinnerLayout, spinnerLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        mQuestionPopWin.setContentView(mSpinnerView);

        mQuestionPopWin.setOutsideTouchable(true);
        mQuestionPopWin.setFocusable(true);

        ListView questionList = (ListView) mSpinnerView.findViewById(R.id.question_list);
        int popWidth = mSpinnerView.getMeasuredWidth();
        int popHeight = mSpinnerView.getMeasuredHeight();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.applock_simple_spinner_item, questions);
        questionList.setAdapter(adapter);
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row stores its index, shows its text, then closes the popup.
                selectedIndex = position;
                questionText.setText(questions[position]);
                mQuestionPopWin.dismiss();
            }
        });

        mQuestionPopWin.showAsDropDown(spinnerLayout);
        dropArrow.setImageResource(R.drawable.icon_up);
        mQuestionPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dropArrow.setImageResource(R.drawable.icon_down);
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId,
            KeyEvent event) {
        boolean handled = false;
        // Only the IME Done action submits and is reported as handled; other actions are left to
        // the default behaviour.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitAnswer();
            handled = true;
        }
        return handled;
    }

    private void submitAnswer() {
        String answer = String.valueOf(answerEdit.getText());
        // An empty answer shows a toast and keeps the screen open. Otherwise the index and the
        // answer are saved exactly as typed, with no trimming, so a single space is accepted.
        if (answer != null && !answer.equals("")) {
            AppPrefs.saveInt(this, FingerprintUtils.getSecurityQuestionIndexKey(), selectedIndex);
            AppPrefs.saveString(this, FingerprintUtils.getSecurityQuestionAnswerKey(), answer);
            hideKeyboard();
            String event = "";
            // Indexes 0 to 3 each map to one event name; any other index leaves the name empty,
            // but it is still logged, followed by the done event.
            switch (selectedIndex) {
            case 0:
                event = "SecurityNameChose";
                break;
            case 1:
                event = "SecurityFoodChose";
                break;
            case 2:
                event = "SecurityBallChose";
                break;
            case 3:
                event = "SecurityDayChose";
                break;
            }
            AnalyticsHelper.logEvent(event, "SecurityQusetion", null);
            AnalyticsHelper.logEvent("SecurityDoneClick", "SecurityQusetion", null);
            setResult(RESULT_OK);
            finish();
        } else {
            ToastHelper.showToast(this, R.string.applock_answer_not_empty);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method manager reports itself active.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(answerEdit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK makes MainActivity skip its next unlock check even though nothing was saved.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (skipResumeCheck) {
            AppLockHelper.verifyUnlock(this);
        } else {
            skipResumeCheck = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from request 110 clears the flag; results arrive before onResume, so that
        // resume skips verification.
        if (requestCode == 110) {
            if (resultCode == RESULT_OK) {
                skipResumeCheck = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view ID: the spinner row opens the list, the finish button submits, and
        // the back arrow leaves with RESULT_OK.
        switch (v.getId()) {
        case R.id.spinner_layout:
            showQuestionPopup();
            break;
        case R.id.finishBtn:
            submitAnswer();
            break;
        case R.id.last_step:
            setResult(RESULT_OK);
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * Closes the live instance through AppLockHelper.finishActivity, using the reference set in
     * onCreate.
     */
    public static void finishSecurityQuestion() {
        AppLockHelper.finishActivity(instance);
    }
}
