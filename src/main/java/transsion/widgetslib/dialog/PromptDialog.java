package transsion.widgetslib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import transsion.widgetslib.WidgetsResources;

/**
 * Creates a dialog window that uses a custom dialog style.
 * This style is defined by {@link WidgetsResources.Style#OsDialogStyle}
 */

public class PromptDialog extends Dialog {
    /**
     * Created in the constructor so the Builder and setters can reach it before onCreate.
     */
    private AlertController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate. onCreate runs once, on the first show or create, and builds
        // the layout from whatever was set by then.
        controller.installContent();
    }

    @Override
    public void setTitle(CharSequence title) {
        // super sets the window title, and the controller updates the visible title view.
        super.setTitle(title);
        controller.updateTitle(title);
    }

    /**
     * Creates a dialog window that uses the default dialog theme.
     * The the theme that is composed of is
     * {@link WidgetsResources.Style#OsDialogStyle}
     */
    public PromptDialog(Context context) {
        this(context, 0);
    }

    /**
     * Creates a dialog window that uses custom dialog style style
     */
    public PromptDialog(Context context, int styleResId) {
        super(context, resolveTheme(styleResId));
        // getContext() is the themed context, so the controller inflates with the dialog theme.
        controller = new AlertController(getContext(), this, getWindow());
    }

    private static int resolveTheme(int styleResId) {
        // 16777216 is 0x01000000, the lowest id with a non-zero package byte. Anything below it,
        // including 0, falls back to OsDialogStyle.
        if (styleResId >= 16777216) {
            return styleResId;
        } else {
            return WidgetsResources.Style.OsDialogStyle;
        }
    }

    public static class Builder {
        private final AlertParams params;

        /**
         * Creates a builder for an alert dialog that uses the default alert
         * dialog theme.
         * <p>
         * The new AlertDialog theme is {@link WidgetsResources.Style#OsDialogStyle}.
         * </p>
         *
         * @param context the parent context
         */
        public Builder(Context context) {
            this(context, 0);
        }

        /**
         * Creates a builder for an alert dialog that uses an explicit theme
         * resource.
         * <p>
         * The specified theme resource ({@code themeResId}) is applied on top
         * of the parent {@code context}'s theme. An id below 0x01000000, such as
         * {@code 0}, uses {@link WidgetsResources.Style#OsDialogStyle} instead.
         *
         * @param context    the parent context
         * @param themeResId the resource ID of the theme against which to inflate
         *                   this dialog
         */
        public Builder(Context context, int themeResId) {
            // The chosen theme is wrapped once here, and create() passes this context on.
            params = new AlertParams(new ContextThemeWrapper(context, resolveTheme(themeResId)));
        }

        /**
         * Set title string of the dialog. It will be shown in title panel, this title panel will
         * hidden if title is empty
         */
        public Builder setTitle(int title) {
            // getText throws Resources.NotFoundException for an unknown id.
            params.title = params.context.getText(title);
            return this;
        }

        /**
         * Set content string of the dialog. It will be shown in content panel, this panel will
         * hidden if content is empty
         */
        public Builder setMessageResId(int message) {
            params.message = params.context.getText(message);
            return this;
        }
        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        /**
         * Set positive button string and {@link DialogInterface.OnClickListener}
         *
         * @param positiveButtonText string resource id; an empty string hides the positive button
         * @param listener           can be null
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            params.positiveButtonText = params.context.getText(positiveButtonText);
            params.positiveButtonListener = listener;
            return this;
        }

        /**
         * Set negative button string and {@link DialogInterface.OnClickListener}
         *
         * @param negativeButtonText string resource id; an empty string hides the negative button
         * @param listener           can be null
         */
        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            params.negativeButtonText = params.context.getText(negativeButtonText);
            params.negativeButtonListener = listener;
            return this;
        }

        /**
         * Items set here always form a single-choice list, and picking one does not dismiss the
         * dialog. A checkedItem of -1 checks nothing.
         */
        public Builder setItems(int itemArrayRes, int checkedItem, DialogInterface.OnClickListener listener) {
            params.items = params.context.getResources().getTextArray(itemArrayRes);
            params.checkedItem = checkedItem;
            params.itemsListener = listener;
            params.isSingleChoice = true;
            return this;
        }

        /**
         * Creates the dialog but don't show it right now
         *
         * @return return a PromptDialog instance
         */
        public PromptDialog create() {
            // The one-argument constructor resolves to OsDialogStyle, which Dialog applies over
            // the theme already held by params.context.
            PromptDialog dialog = new PromptDialog(params.context);
            params.apply(dialog.controller);
            // One flag covers both back-key cancel and touches outside the window.
            dialog.setCancelable(params.cancelable);
            dialog.setCanceledOnTouchOutside(params.cancelable);
            dialog.setOnCancelListener(params.onCancelListener);
            dialog.setOnDismissListener(params.onDismissListener);
            // A null key listener is skipped, while null cancel and dismiss listeners are passed
            // through and replace any set before.
            if (params.onKeyListener != null) {
                dialog.setOnKeyListener(params.onKeyListener);
            }
            return dialog;
        }
    }
}
