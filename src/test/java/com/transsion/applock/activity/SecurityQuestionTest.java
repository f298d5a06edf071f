/*
 * Robolectric tests for the security question: saving a question and answer, then using the saved
 * answer to get past a forgotten pattern or PIN. The first test drives SecurityQuestionActivity as
 * Settings opens it and reads the stored index and answer back from AppPrefs under the
 * FingerprintUtils keys. The second writes those keys itself, opens lock screens through
 * LockUi.fromLockedApp and follows the forgot link to AnswerVerificationActivity, which leads on
 * to ChooseLockGeneric when the answer matches.
 */
package com.transsion.applock.activity;

import static com.transsion.applock.activity.LockUi.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.transsion.applock.util.AppPrefs;
import com.transsion.applock.util.FingerprintUtils;
import com.transsion.applock.util.PasswordUtils;
import com.transsion.applocknprotect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecurityQuestionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void questionAndAnswerAreSaved() {
        // As Settings opens it.
        Activity a = LockUi.open(SecurityQuestionActivity.class, new Intent(app, SecurityQuestionActivity.class));
        assertEquals(a.getString(R.string.applock_security_question), text(a, R.id.tv_action_title));
        // Finishing with an empty answer shows the not-empty custom toast, whose text sits in view
        // R.id.tv, and keeps the screen open.
        a.findViewById(R.id.finishBtn).performClick();
        assertTrue(ShadowToast.showedCustomToast(a.getString(R.string.applock_answer_not_empty), R.id.tv));
        assertFalse(a.isFinishing());

        a.findViewById(R.id.spinner_layout).performClick();
        // The question list lives in a PopupWindow, so it is found through the application shadow;
        // idle lets the list lay out its rows so getChildAt(2) is not null.
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.question_list);
        LockUi.idle();
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        // Position 2 is the third entry of the question array, so the label shows that string and
        // index 2 is what gets stored.
        String question = app.getResources().getStringArray(R.array.applock_security_questions)[2];
        assertEquals(question, text(a, R.id.question_spinner_txt));
        EditText answer = a.findViewById(R.id.answer_edit);
        answer.setText("Moby Dick");
        // The keyboard's done action alone saves and finishes with RESULT_OK, without the finish
        // button.
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The default of -1 makes a missing index key fail the check.
        assertEquals(2, AppPrefs.getIntWithDefault(app, FingerprintUtils.getSecurityQuestionIndexKey(), -1));
        assertEquals("Moby Dick", AppPrefs.readString(app, FingerprintUtils.getSecurityQuestionAnswerKey()));
    }

    @Test
    public void forgottenLockIsResetThroughTheAnswer() {
        PasswordUtils.savePattern(app, "0125", null);
        Activity a = LockUi.open(ConfirmLockPattenActivity.class, LockUi.fromLockedApp());
        // With a pattern but no stored question, the pattern screen hides the forgot link.
        assertEquals(View.GONE, a.findViewById(R.id.forget_password_txt).getVisibility());

        AppPrefs.saveInt(app, FingerprintUtils.getSecurityQuestionIndexKey(), 1);
        AppPrefs.saveString(app, FingerprintUtils.getSecurityQuestionAnswerKey(), "Lyon");
        // A fresh lock screen, opened after index 1 and "Lyon" are stored, shows the link.
        a = LockUi.open(ConfirmLockPattenActivity.class, LockUi.fromLockedApp());
        assertEquals(View.VISIBLE, a.findViewById(R.id.forget_password_txt).getVisibility());
        a.findViewById(R.id.forget_password_txt).performClick();
        // The link finishes the lock screen and starts the answer screen, whose Intent is taken
        // from the application's started list.
        assertTrue(a.isFinishing());
        a = LockUi.open(AnswerVerificationActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals(app.getResources().getStringArray(R.array.applock_security_questions)[1], text(a, R.id.question_txt));
        a.findViewById(R.id.answer_ok_btn).performClick();
        // An empty answer and a wrong answer each leave the screen up with a message in
        // R.id.answer; "lyon" fails against the stored "Lyon", so the comparison is
        // case-sensitive.
        assertEquals(a.getString(R.string.applock_answer_not_empty), text(a, R.id.answer));
        ((EditText) a.findViewById(R.id.answer_edit)).setText("lyon");
        a.findViewById(R.id.answer_ok_btn).performClick();
        assertEquals(a.getString(R.string.applock_answer_failure), text(a, R.id.answer));
        ((EditText) a.findViewById(R.id.answer_edit)).setText("Lyon");
        a.findViewById(R.id.answer_ok_btn).performClick();
        assertTrue(a.isFinishing());
        // The right answer finishes the screen and starts ChooseLockGeneric, where a new lock is
        // chosen.
        assertEquals(ChooseLockGeneric.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The PIN screen offers the same link.
        PasswordUtils.savePassword(app, "2580", null);
        // Once a password is saved, the same broadcast leads to ConfirmLockPasswordActivity, whose
        // link has its own id, forget_password_txt_timer.
        a = LockUi.open(ConfirmLockPasswordActivity.class, LockUi.fromLockedApp());
        assertEquals(View.VISIBLE, a.findViewById(R.id.forget_password_txt_timer).getVisibility());
        a.findViewById(R.id.forget_password_txt_timer).performClick();
        assertEquals(AnswerVerificationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
