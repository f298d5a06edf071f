/*
 * Security-question screen for recovering the lock. It shows the stored question, picked by an
 * index kept in preferences. It then compares the typed answer with the stored answer. The OK
 * button and the keyboard Done action both run verifyAnswer: a match opens ChooseLockGeneric,
 * anything else shows an error line and a highlighted frame. The showError flag, set by the Done
 * handler and cleared by the text watcher, decides what the next edit shows.
 */
package com.transsion.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.applock.util.ActivityHelper;
import com.transsion.applock.util.AppPrefs;
import com.transsion.applock.util.FingerprintUtils;
import com.transsion.applocknprotect.R;

public class AnswerVerificationActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private EditText answerInput;
    private boolean answerChecked;
    private TextWatcher answerWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        // After a Done action sets showError, the next edit shows the failure text again and
        // clears the flag. Later edits restore the normal frame and hide the error. INVISIBLE
        // keeps the error line's space.
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (AnswerVerificationActivity.this.showError) {
                AnswerVerificationActivity.this.errorText.setVisibility(View.VISIBLE);
                AnswerVerificationActivity.this.errorText.setText(R.string.applock_answer_failure);
                AnswerVerificationActivity.this.answerInput.setBackgroundDrawable(AnswerVerificationActivity.this.getResources().getDrawable(R.drawable.edittext_focused));
                AnswerVerificationActivity.this.showError = false;
                return;
            }
            AnswerVerificationActivity.this.answerInput.setBackgroundDrawable(AnswerVerificationActivity.this.getResources().getDrawable(R.drawable.psd_frame));
            AnswerVerificationActivity.this.errorText.setVisibility(View.INVISIBLE);
        }

        public void afterTextChanged(Editable editable) {
        }
    };
    private String answerText;
    private TextView errorText;
    /**
     * Set to true after every Done action; the watcher reads it on the next text change and clears
     * it.
     */
    private boolean showError;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_answer_verification);
        ((ImageView) findViewById(R.id.last_step)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_action_title)).setText(R.string.applock_security_question);
        ActivityHelper.initActivity(this);
        TextView textView = (TextView) findViewById(R.id.question_txt);
        // A stored value of -1 means no question was saved, and the layout's own text stays; any
        // other value is used directly as an array index, so it must be within
        // 0..questions.length-1.
        int questionIndex = AppPrefs.getIntWithDefault(this, FingerprintUtils.getSecurityQuestionIndexKey(), -1);
        String[] questions = getResources().getStringArray(R.array.applock_security_questions);
        if (questionIndex != -1) {
            textView.setText(questions[questionIndex]);
        }
        textView.setOnClickListener(this);
        this.answerInput = (EditText) findViewById(R.id.answer_edit);
        this.answerInput.addTextChangedListener(this.answerWatcher);
        this.answerInput.setOnEditorActionListener(this);
        this.errorText = (TextView) findViewById(R.id.answer);
        ((Button) findViewById(R.id.answer_ok_btn)).setOnClickListener(this);
        ((Button) findViewById(R.id.answer_cancel_btn)).setOnClickListener(this);
        this.answerChecked = false;
    }

    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returning false for any other action leaves it to the default handling.
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        verifyAnswer();
        // Set after verifyAnswer, so it only affects the next edit. For example, Done on an empty
        // field shows the "not empty" message, and typing one character then switches the line to
        // the failure text.
        this.showError = true;
        return true;
    }

    private void verifyAnswer() {
        this.answerText = String.valueOf(this.answerInput.getText());
        // An empty answer gets its own message and is never compared with the stored one.
        if (this.answerText == null || this.answerText.equals("")) {
            this.errorText.setVisibility(View.VISIBLE);
            this.errorText.setText(R.string.applock_answer_not_empty);
            this.answerInput.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_focused));
            return;
        }
        // The comparison is exact and case-sensitive; if nothing is stored, equals gets null and
        // the answer counts as a mismatch.
        String storedAnswer = AppPrefs.readString(this, FingerprintUtils.getSecurityQuestionAnswerKey());
        if (this.answerText.equals(storedAnswer)) {
            Intent intent = new Intent();
            intent.setClass(this, ChooseLockGeneric.class);
            startActivity(intent);
            // Finishing removes this screen, so Back from ChooseLockGeneric does not come back to
            // the question.
            finish();
            return;
        }
        this.errorText.setVisibility(View.VISIBLE);
        this.errorText.setText(R.string.applock_answer_failure);
        this.answerInput.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_focused));
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // android.R.id.home is the action bar Up button.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Cancel finishes without setting a result, so the caller gets the default RESULT_CANCELED;
     * the last_step arrow reports RESULT_OK instead.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.answer_ok_btn) {
            verifyAnswer();
        } else if (id == R.id.answer_cancel_btn) {
            finish();
        } else if (id == R.id.last_step) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
