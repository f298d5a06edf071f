/*
 * Sets a lock through the lock-type chooser twice: first a pattern drawn, confirmed and saved,
 * then a PIN that replaces it. LockUi opens the screen and feeds taps and strokes. Each finish is
 * checked through the stored lock type, the MD5 of the entered digits and the confirm screen that
 * LockUi.fromApp() now resolves to.
 */
package com.transsion.applock.activity;

import static com.transsion.applock.activity.LockUi.draw;
import static com.transsion.applock.activity.LockUi.text;
import static com.transsion.applock.activity.LockUi.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.transsion.applock.util.AppPrefs;
import com.transsion.applock.util.PasswordUtils;
import com.transsion.applocknprotect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChooseLockTest {

    /**
     * The row's title must match before the click, so a reordered list fails here.
     * getChildAt(position) assumes the list is not scrolled, so child index equals position.
     */
    private static void pickRow(ChooseLockGeneric a, int position, int textId) {
        ListView list = a.getListView();
        TextView title = list.getChildAt(position).findViewById(R.id.titleTxt);
        assertEquals(a.getString(textId), title.getText().toString());
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void setPatternThenChangeToPin() {
        Context app = RuntimeEnvironment.getApplication();
        // No lock yet: the app's own check opens the choice of lock.
        ChooseLockGeneric a = LockUi.open(ChooseLockGeneric.class, LockUi.fromApp());
        // Row 0 is a header row titled with the "choose lock way" text; the choices start at row
        // 1.
        assertEquals(a.getString(R.string.applock_choose_lock_way),
                ((TextView) a.getListView().getChildAt(0).findViewById(R.id.titleTxt)).getText().toString());
        pickRow(a, 1, R.string.applock_choose_lock_pattern);
        assertEquals(a.getString(R.string.applock_choose_pattern_header), text(a, R.id.headerText));
        // The first stroke, dots 0-1-2-5, asks for a confirm; a different second stroke, 0-1-2-4,
        // shows the mismatch text. The chooser then starts over, so two more identical strokes are
        // needed.
        draw(a, 0, 1, 2, 5);
        assertEquals(a.getString(R.string.applock_choose_pattern_confirm), text(a, R.id.headerText));
        draw(a, 0, 1, 2, 4);
        assertEquals(a.getString(R.string.applock_choose_pattern_mismatch), text(a, R.id.headerText));
        draw(a, 0, 1, 2, 5);
        draw(a, 0, 1, 2, 5);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("rlk_pattern_string", AppPrefs.getStringOrEmpty(app, "rlk_key_use_what"));
        // The stored value is the MD5 of the dot indexes joined as digits: 0,1,2,5 gives "0125".
        assertEquals(PasswordUtils.md5("0125"), AppPrefs.getStringOrEmpty(app, "rlk_pattern_string"));
        // Settings offers fingerprint unlock when this screen returns.
        assertTrue(app.getSharedPreferences("finger", Context.MODE_PRIVATE).getBoolean("fingerDialog", false));
        // With a pattern saved, the app's own check now resolves to the pattern confirm screen.
        assertEquals(ConfirmLockPattenActivity.class.getName(), LockUi.fromApp().getComponent().getClassName());

        // Settings' "change lock type" opens the same screen; a PIN replaces the pattern.
        a = LockUi.open(ChooseLockGeneric.class, new Intent(app, ChooseLockGeneric.class));
        pickRow(a, 2, R.string.applock_choose_lock_password);
        // The trailing '#' is the enter key; the stored hash is of "1234" without it.
        type(a, "1234#");
        assertEquals(a.getString(R.string.applock_choose_password_confirm), text(a, R.id.headerText));
        type(a, "1234#");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("rlk_password_string", AppPrefs.getStringOrEmpty(app, "rlk_key_use_what"));
        assertEquals(PasswordUtils.md5("1234"), AppPrefs.getStringOrEmpty(app, "rlk_password_string"));
        // After the change, the app's own check resolves to the PIN confirm screen.
        assertEquals(ConfirmLockPasswordActivity.class.getName(), LockUi.fromApp().getComponent().getClassName());
    }
}
