package transsion.widgetslib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Used to apply the params to AlertController
 *
 * Do not use this class directly, it's used by {@link PromptDialog.Builder}
 */

public final class AlertParams {
    public final Context context;

    /**
     * isMultiChoice takes precedence over isSingleChoice in apply. useAlertColor only selects the
     * alert colour for the positive button.
     */
    public boolean isSingleChoice,isMultiChoice, useAlertColor;

    //Checked item for single choice mode
    public int checkedItem = -1;

    /**
     * Whether the dialog can be canceled, also by touching outside the window
     */
    public boolean cancelable;

    /**
     * The title of the dialog. This will be set to the title view
     */
    public CharSequence title;

    /**
     * The message of the dialog. This will be set to the content view
     */
    public CharSequence message;

    /**
     * The text of the positive button
     */
    public CharSequence positiveButtonText;

    /**
     * The text of the negative button
     */
    public CharSequence negativeButtonText;

    /**
     * The text of the neutral button
     */
    public CharSequence neutralButtonText;

    /**
     * The listener to call when the positive button is clicked
     */
    public DialogInterface.OnClickListener positiveButtonListener;

    /**
     * The listener to call when the negative button is clicked
     */
    public DialogInterface.OnClickListener negativeButtonListener;

    /**
     * The listener to call when the neutral button is clicked
     */
    public DialogInterface.OnClickListener neutralButtonListener;

    /**
     *  The string array of the list's items
     */
    public CharSequence[] items;

    /**
     * The listener to call when the any item is clicked
     */
    public DialogInterface.OnClickListener itemsListener;

    /**
     * The listener to call when the any item's state changed
     */
    public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;

    /**
     * The listener to call when the list view is about to shown
     */
    public OnPrepareListViewListener onPrepareListViewListener;

    /**
     * The array to specify the checked state for list items
     */
    public boolean[] checkedItems;

    public View customView;

    public ListAdapter adapter;

    public Cursor cursor;

    public String labelColumn,isCheckedColumn;

    /**
     * The listener to call when the dialog is canceled
     */
    public DialogInterface.OnCancelListener onCancelListener;

    /**
     * The listener to call when the dialog is dismissed.
     */
    public DialogInterface.OnDismissListener onDismissListener;

    /**
     * The listener to call when a keyboard key is pressed.
     */
    public DialogInterface.OnKeyListener onKeyListener;

    /**
     * The id of custom layout when user want to set content view
     */
    public int customLayoutResId;

    public AlertParams(Context c) {
        context = c;
        // Dialogs are cancelable unless a caller clears this.
        cancelable = true;
    }

    /**
     * Apply the arguments to {@link AlertController}
     */
    public void apply(AlertController dialog) {
        dialog.setTitle(title);
        dialog.setMessage(message);
        // A non-zero layout id wins over customView.
        dialog.setCustomView(customLayoutResId, customView);
        dialog.setButtonAlertColor(useAlertColor);
        // setButton skips empty texts, so unset buttons stay hidden.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonText,
                positiveButtonListener, null);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeButtonText,
                negativeButtonListener, null);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, neutralButtonText,
                neutralButtonListener, null);

        // Only one list is built. Sources are tried as items, then adapter, then cursor, and
        // multi-choice ignores adapter.
        if (isMultiChoice) {
            if (items != null) {
                dialog.setMultiChoiceItems(items, checkedItems, multiChoiceListener);
            } else if (cursor != null){
                // The cursor must contain both columns, or setMultiChoiceCursor throws.
                dialog.setMultiChoiceCursor(cursor,labelColumn,isCheckedColumn,multiChoiceListener);
            }
        } else if (isSingleChoice) {
            if (items != null) {
                dialog.setSingleChoiceItems(items, itemsListener);
            } else if (adapter != null) {
                dialog.setSingleChoiceAdapter(adapter,itemsListener);
            } else if (cursor != null) {
                dialog.setSingleChoiceCursor(cursor,labelColumn,itemsListener);
            }
        } else if (items != null) {
            dialog.setItems(items,itemsListener);
        } else if (adapter != null) {
            dialog.setAdapter(adapter,itemsListener);
        } else if (cursor != null) {
            dialog.setCursor(cursor,labelColumn,itemsListener);
        }

        // Runs after the list setters so the listener receives the built ListView. Without a list
        // it is not called.
        if (onPrepareListViewListener != null) {
            dialog.setOnPrepareListViewListener(onPrepareListViewListener);
        }
        // Applied last because the single-choice mode must already be set. With no list, only the
        // value is stored.
        if (isSingleChoice) {
            dialog.setCheckedItem(checkedItem);
        }
    }

    public interface OnPrepareListViewListener {

        /**
         * Called before the list view of the dialog is shown.
         *
         * @param listView The {@link ListView} that will be shown in the
         *                 dialog.
         */
        void onPrepareListView(ListView listView);
    }
}
