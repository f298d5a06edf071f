/*
 * AlertDialog builder that restyles text as it is set. Button labels are upper-cased, and titles
 * are wrapped in a span that gives them a fixed 16sp size and the applock_os_blue colour. The
 * resource-ID overloads resolve the string first and then upper-case or style it the same way as
 * the CharSequence versions, so both kinds of call look alike.
 */
package com.transsion.applock.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;

import com.transsion.applocknprotect.R;

public class CustomAlertDialog extends AlertDialog {
    protected CustomAlertDialog() {
        super(null);
    }

    public static class CustomAlertDialogBuilder extends AlertDialog.Builder {
        /**
         * Used for string, colour and display-metric lookups in the overrides.
         */
        Context context = null;

        public CustomAlertDialogBuilder(Context context) {
            this(context, 0);
            this.context = context;

        }

        public CustomAlertDialogBuilder(Context context, int theme) {
            super(context, theme);
            this.context = context;
        }

        @Override
        public AlertDialog.Builder setNegativeButton(int p_resID, final DialogInterface.OnClickListener p_listener) {
            // toUpperCase() uses the default locale, so the label's casing follows the device's
            // locale rules.
            return super.setNegativeButton(context.getString(p_resID).toUpperCase(), p_listener);
        }

        @Override
        public AlertDialog.Builder setNegativeButton(CharSequence p_text, final DialogInterface.OnClickListener p_listener) {
            return super.setNegativeButton(p_text.toString().toUpperCase(), p_listener);
        }

        @Override
        public AlertDialog.Builder setPositiveButton(final int p_resID, final DialogInterface.OnClickListener p_listener) {
            return super.setPositiveButton(context.getString(p_resID).toUpperCase(), p_listener);
        }

        @Override
        public AlertDialog.Builder setPositiveButton(final CharSequence p_text, final DialogInterface.OnClickListener p_listener) {
            // Only a SpannableString passes through unchanged, because toString would drop its
            // spans. Any other CharSequence, including other Spanned types, is flattened and
            // upper-cased.
            if (p_text instanceof SpannableString) {
                return super.setPositiveButton(p_text, p_listener);
            } else {
                return super.setPositiveButton(p_text.toString().toUpperCase(), p_listener);
            }
        }

        @Override
        public AlertDialog.Builder setTitle(final CharSequence p_text) {
            final ColorStateList colorStateList = ColorStateList.valueOf(context
                    .getResources().getColor(
                            R.color.applock_os_blue));


            // The span covers the full title and sets only size and colour. A null family and
            // style 0 leave the typeface to the dialog's theme.
            SpannableStringBuilder ssb = new SpannableStringBuilder(p_text);


            ssb.setSpan(new TextAppearanceSpan(
                            null, 0,
                            spToPx(context, 16.0f), colorStateList, null),
                    0, p_text.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            return super.setTitle(ssb);
        }

        @Override
        public AlertDialog.Builder setTitle(final int p_resID) {

            String title = getContext().getString(p_resID);

            // Routed through setTitle(CharSequence) so that resource titles get the same span.
            return setTitle(title);
        }

        /**
         * Converts scale-independent pixels to pixels with half-up rounding. For example, 16sp at
         * scaledDensity 1.8 gives 28.8 + 0.5 = 29.3, which truncates to 29.
         */
        private int spToPx(final Context context, final float sp) {
            final float scale = context.getResources().getDisplayMetrics().scaledDensity;
            return ((int) (sp * scale + 0.5f));
        }

    }


}
