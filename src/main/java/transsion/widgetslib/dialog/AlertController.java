/*
 * Builds the content of a bottom-anchored dialog from optional pieces: a title, a message, a list,
 * a custom view and up to three buttons. Each setter inflates its piece into a field only when
 * given usable input, and installContent, which PromptDialog calls from onCreate, puts the root
 * view into the window and lets setupLayout add the pieces in a fixed order, with the button panel
 * last. List setters share checkedItem and checkedItems with their adapters and click listeners.
 * Button clicks travel as Messages through ButtonHandler: first the listener's message, then a
 * dismiss message.
 */
package transsion.widgetslib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import transsion.widgetslib.WidgetsResources;

import java.lang.ref.WeakReference;

/**
 * Lays out the title, message, list, custom view and buttons of a {@link PromptDialog},
 * as configured by {@link AlertParams}.
 */

public final class AlertController {
    /**
     * Row layouts for plain, single-choice and multiple-choice lists; every adapter built here
     * writes the label into the view with itemTextId.
     */
    private static final int itemLayout = WidgetsResources.Layout.os_prompt_dialog_list_item;
    private static final int singleChoiceLayout = WidgetsResources.Layout.os_prompt_dialog_list_singlechoice_item;
    private static final int multiChoiceLayout = WidgetsResources.Layout.os_prompt_dialog_list_multichoice_item;
    private static final int itemTextId = WidgetsResources.Id.text_list_item;
    /**
     * -1 means no item was requested; setCheckedItem overwrites it.
     */
    public int checkedItem = -1;//for single choice mode
    /**
     * When the caller's array matches the item count it is kept as the same reference, so clicks
     * write the new states straight into the caller's array.
     */
    public boolean[] checkedItems;//for multiple choice mode, when adapter is not cursor
    private final Context context;
    private final Window window;

    /**
     * Inflated once in the constructor; setupLayout empties it and refills it with the pieces
     * below.
     */
    private LinearLayout dialogView;
    /**
     * Each piece stays null until its setter gets usable input; setupLayout treats non-null as
     * present.
     */
    private LinearLayout titleContainer;
    private ScrollView scrollView;
    private ListView listView;
    private FrameLayout customPanel;
    /**
     * Assigned only in setupButtons; the click listener tells buttons apart by comparing against
     * these references.
     */
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    /**
     * Only cleared when the custom panel contains a text editor, which switches to the horizontal
     * button layout.
     */
    private boolean buttonsVertical = true;

    //Set by calling setButton
    private CharSequence positiveButtonText;
    private CharSequence negativeButtonText;
    private CharSequence neutralButtonText;

    /**
     * Set by setButton only for a non-empty title; if all three are false, setupButtons adds no
     * panel.
     */
    private boolean hasPositiveButton;
    private boolean hasNegativeButton;
    private boolean hasNeutralButton;

    /**
     * Either the caller's message or one wrapping the listener; it stays null when neither is
     * given, and then a click only dismisses.
     */
    private Message positiveButtonMessage;
    private Message negativeButtonMessage;
    private Message neutralButtonMessage;
    /**
     * Read when the buttons are built, so setButtonAlertColor must be called before
     * installContent.
     */
    private boolean useAlertColor;
    /**
     * Receives both the listener messages built by setButton and the dismiss message sent on every
     * button click.
     */
    private Handler handler;
    private final DialogInterface dialog;
    private final LayoutInflater inflater;

    /**
     * Window setup happens here, before any content exists; setupButtons may later switch gravity
     * and animation.
     */
    public AlertController(Context context, DialogInterface dialogInterface, Window window) {
        this.context = context;
        this.dialog = dialogInterface;
        this.window = window;
        handler = new ButtonHandler(dialogInterface);

        inflater = LayoutInflater.from(context);
        // A window feature can only be requested before content is set, which is why this precedes
        // setContentView in installContent.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(WidgetsResources.Style.OsAlertDialogAnimStyle);
        dialogView = (LinearLayout) inflater.inflate(WidgetsResources.Layout.os_prompt_dialog_container, null);
    }

    /**
     * install content when dialog.show() is invoked
     */
    public void installContent() {
        // Pieces set before this call are laid out now; setters called afterwards only fill
        // fields, and those views are not added unless installContent runs again.
        window.setContentView(dialogView);
        setupLayout();
    }

    /**
     * Sets the title of dialog's title view using a CharSequence. If title is empty, there is no
     * title and no title divider
     */
    public void setTitle(CharSequence title) {
        // TextUtils.isEmpty treats null and "" alike, so either leaves the dialog without a title;
        // a second non-empty call replaces the previous title view.
        if (!TextUtils.isEmpty(title)) {
            titleContainer = (LinearLayout) inflater.inflate(WidgetsResources.Layout.os_prompt_dialog_title, dialogView, false);
            TextView textViewTitle = titleContainer.findViewById(WidgetsResources.Id.text_title);
            textViewTitle.setText(title);
        }
    }

    /**
     * Sets the display message of dialog's message view. If message is empty, there is no dialog message
     */
    public void setMessage(CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            // Inflating against dialogView without attaching gives the root
            // LinearLayout.LayoutParams, which setupLayout later casts and edits.
            scrollView = (ScrollView) inflater.inflate(WidgetsResources.Layout.os_prompt_dialog_message, dialogView, false);
            TextView textViewMessage = scrollView.findViewById(WidgetsResources.Id.text_message);
            textViewMessage.setText(message);
        }
    }

    /**
     * Set a custom layout as the content of this dialog
     */
    public void setCustomView(int viewId, View view) {
        // When both are given, the layout id wins and the view is ignored.
        if (viewId != 0 || view != null) {
            customPanel = (FrameLayout) inflater.inflate(WidgetsResources.Layout.os_prompt_dialog_view, dialogView, false);
            if (viewId != 0) {
                customPanel.addView(inflater.inflate(viewId, customPanel, false));
            } else {
                customPanel.addView(view);
            }
        }
    }

    /**
     * Display a button with specific title, If title is empty, nothing will be done.
     */
    public void setButton(int whichButton, final CharSequence buttonTitle, DialogInterface.OnClickListener listener,
                          Message message) {
        // An empty title leaves the button absent and drops its listener and message.
        if (TextUtils.isEmpty(buttonTitle)) {
            return;
        }

        // An explicit message takes precedence; otherwise the listener is wrapped with what set to
        // the button id, for example what -1 for the positive button, which ButtonHandler turns
        // back into listener.onClick(dialog, -1).
        if (message == null && listener != null) {
            message = handler.obtainMessage(whichButton, listener);
        }

        switch (whichButton) {
            case AlertDialog.BUTTON_POSITIVE:
                positiveButtonText = buttonTitle;
                positiveButtonMessage = message;
                hasPositiveButton = true;
                break;
            case AlertDialog.BUTTON_NEGATIVE:
                negativeButtonText = buttonTitle;
                negativeButtonMessage = message;
                hasNegativeButton = true;
                break;
            case AlertDialog.BUTTON_NEUTRAL:
                neutralButtonText = buttonTitle;
                neutralButtonMessage = message;
                hasNeutralButton = true;
                break;
            // Any other id throws before any field changes.
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Creates a choice list that's shown in list of items. The definition of item's custom layout
     * is {@link AlertController#itemLayout}
     */
    public void setItems(CharSequence[] items, final DialogInterface.OnClickListener listener) {
        setAdapter(new ArrayAdapter<>(context, itemLayout, itemTextId, items), listener);
    }

    public void setAdapter(final ListAdapter adapter, final DialogInterface.OnClickListener listener) {
        // A plain list reports the clicked position and then dismisses; with a null listener a
        // click does nothing and the dialog stays open.
        listView = createListView(adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onClick(dialog, position);
                    dialog.dismiss();
                }
            }
        });
    }

    public void setCursor(Cursor cursor, String labelColumn, final DialogInterface.OnClickListener listener) {
        // The flag registers an observer on the cursor so that changes to its content reach the
        // adapter.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, itemLayout, cursor,
                new String[]{labelColumn}, new int[]{itemTextId},
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        setAdapter(adapter, listener);
    }

    public void setSingleChoiceItems(CharSequence[] items, final DialogInterface.OnClickListener listener) {
        // ChoiceAdapter reports stable ids equal to positions.
        setSingleChoiceAdapter(new ChoiceAdapter(context, singleChoiceLayout, itemTextId, items), listener);
    }

    public void setSingleChoiceAdapter(final ListAdapter adapter, final DialogInterface.OnClickListener listener) {
        // Unlike a plain list, a single-choice click does not dismiss; the ListView's choice mode
        // tracks the checked row.
        listView = createListView(adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onClick(dialog, position);
                }
            }
        });
        // Set after createListView so that setCheckedItem, called later by AlertParams.apply,
        // marks a row in this mode.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    public void setSingleChoiceCursor(Cursor cursor, String labelColumn, final DialogInterface.OnClickListener listener) {
        setSingleChoiceAdapter(new SimpleCursorAdapter(context, singleChoiceLayout, cursor,
                new String[]{labelColumn}, new int[]{itemTextId},
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER), listener);
    }

    public void setMultiChoiceItems(final CharSequence[] items, boolean[] checked,
                                    final DialogInterface.OnMultiChoiceClickListener listener) {
        // Normalised first so that the adapter's getView and the click listener index an array as
        // long as the items.
        setCheckedItems(items, checked);
        setMultiChoiceAdapter(new ArrayAdapter<CharSequence>(context, multiChoiceLayout, itemTextId, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each time a row is built, rows marked true are re-checked in the list view; rows
                // marked false are not unchecked here.
                View item = super.getView(position, convertView, parent);
                if (checkedItems != null && listView != null && checkedItems[position]) {
                    listView.setItemChecked(position, true);
                }
                return item;
            }
        }, listener);
    }

    /**
     * A null array leaves checkedItems untouched, and then clicks are reported without being
     * recorded.
     */
    private void setCheckedItems(CharSequence[] items, boolean[] checked) {
        if (checked == null) {
            return;
        }

        // Unequal lengths produce a copy sized to the items, padded with false or cut short: 3
        // items with {true} give {true,false,false}, and 2 items with {false,true,true} give
        // {false,true}.
        if (items.length == checked.length) {
            checkedItems = checked;
        } else {
            checkedItems = new boolean[items.length];
            for (int i = 0; i < checkedItems.length; i++) {
                checkedItems[i] = (i < checked.length && checked[i]);
            }
        }
    }

    public void setMultiChoiceCursor(Cursor cursor, final String labelColumn, final String isCheckedColumn,
                                     final DialogInterface.OnMultiChoiceClickListener listener) {
        // The cursor adapter is created with auto-requery off, and rows are drawn by the bindView
        // and newView overrides below.
        setMultiChoiceAdapter(new CursorAdapter(context, cursor, false) {
            //Column indexes of the item label and of its checked state
            private final int labelIndex, isCheckedIndex;

            {
                // The initializer runs after the CursorAdapter constructor, so getCursor returns
                // the passed cursor; a missing column makes getColumnIndexOrThrow throw while the
                // dialog is being built.
                Cursor cursor = getCursor();
                labelIndex = cursor.getColumnIndexOrThrow(labelColumn);
                isCheckedIndex = cursor.getColumnIndexOrThrow(isCheckedColumn);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                CheckedTextView checkedTextView = view.findViewById(itemTextId);
                CharSequence item = cursor.getString(labelIndex);
                checkedTextView.setText(item);
                if (listView != null) {
                    // Only a stored value of exactly 1 checks the row; 0 or 2 leave it unchecked.
                    listView.setItemChecked(cursor.getPosition(), cursor.getInt(isCheckedIndex) == 1);
                }
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                // bindView expects this layout to hold a CheckedTextView with itemTextId.
                return inflater.inflate(multiChoiceLayout, parent, false);
            }
        }, listener);
    }

    private void setMultiChoiceAdapter(final ListAdapter adapter,
                                       final DialogInterface.OnMultiChoiceClickListener listener) {
        listView = createListView(adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // ListView toggles the row's check state before calling this listener, so
                // isItemChecked already holds the new state that is recorded and reported.
                if (listener != null && listView != null) {
                    if (checkedItems != null) {
                        checkedItems[position] = listView.isItemChecked(position);
                    }
                    listener.onClick(dialog, position, listView.isItemChecked(position));
                }
            }
        });
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
    }

    private ListView createListView(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        // Inflated against dialogView without attaching, like the other pieces, so its layout
        // params fit the LinearLayout.
        ListView listView = (ListView) inflater.inflate(WidgetsResources.Layout.os_prompt_dialog_list, dialogView, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        return listView;
    }

    /**
     * The callback runs at once, not at show time, and only if a list was already built;
     * AlertParams.apply calls the list setters first.
     */
    public void setOnPrepareListViewListener(AlertParams.OnPrepareListViewListener onPrepareListViewListener) {
        if (listView != null) {
            onPrepareListViewListener.onPrepareListView(listView);
        }
    }

    /**
     * The position is stored even without a list; setSelection scrolls the checked row into view.
     */
    public void setCheckedItem(int checkedItem) {
        this.checkedItem = checkedItem;
        if (listView != null) {
            listView.setItemChecked(checkedItem, true);
            listView.setSelection(checkedItem);
        }
    }

    private void setupLayout() {
        // Detaching the pieces first keeps a repeated installContent from adding a view that
        // already has this parent.
        dialogView.removeAllViews();

        boolean hasTitle = titleContainer != null;
        boolean hasMessage = scrollView != null;
        boolean hasCustomPanel = customPanel != null;
        boolean hasListView = listView != null;

        if (hasTitle) {
            dialogView.addView(titleContainer);
        }

        if (hasMessage) {
            // Beneath a title the message keeps only its bottom padding.
            if (hasTitle) {
                scrollView.setPadding(0, 0, 0, scrollView.getPaddingBottom());
            }
            dialogView.addView(scrollView);
        }

        // When a message exists, the list is not added.
        if (hasListView && !hasMessage) {
            //Only has list view, we will show an title divider
            //Message is replaced by list view
            dialogView.addView(listView);
            if (hasTitle) {
                // The title divider appears only when a title sits directly above a list.
                titleContainer.findViewById(WidgetsResources.Id.dialog_title_divider).setVisibility(View.VISIBLE);
            }
        }

        //Customer view is always after other view
        if (hasCustomPanel) {
            // The order of placement is message or list first, then the custom panel. A message
            // with a custom panel below drops its weight and wraps its text, so the panel gets the
            // remaining height.
            if (hasMessage) {
                //Message view wraps its content when a custom view follows it
                LinearLayout.LayoutParams scrollViewParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                scrollViewParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                scrollViewParams.weight = 0;
                scrollView.setLayoutParams(scrollViewParams);
                scrollView.setPadding(0, scrollView.getPaddingTop(), 0, 0);
            } else if (hasListView) {
                //Custom view wraps its content when it follows a list view
                LinearLayout.LayoutParams customPanelParams = (LinearLayout.LayoutParams) customPanel.getLayoutParams();
                customPanelParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                customPanelParams.weight = 0;
                customPanel.setLayoutParams(customPanelParams);
            }
            dialogView.addView(customPanel);
        }

        // Buttons are appended last, below every other piece.
        setupButtons(hasCustomPanel);
    }

    private void setupButtons(boolean hasCustomPanel) {
        // With no buttons, window gravity, animation and flags keep their constructor values.
        if (!hasPositiveButton && !hasNegativeButton && !hasNeutralButton) {
            return;
        }

        //A custom view with a text editor centers the dialog, uses the input animation
        //and lays the buttons out horizontally
        if (hasCustomPanel && hasTextInput(customPanel)) {
            // A text editor anywhere inside the custom panel centres the dialog.
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(WidgetsResources.Style.OsInputDialogAnimStyle);
            buttonsVertical = false;
        } else {
            // Without text input, this flag keeps the dialog from interacting with the input
            // method.
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        // Both layouts are expected to hold all three buttons; the ones not set are hidden rather
        // than removed.
        View buttonsPanel = inflater.inflate(buttonsVertical ?
                        WidgetsResources.Layout.os_prompt_dialog_buttons_vertical :
                        WidgetsResources.Layout.os_prompt_dialog_buttons_horizontal,
                dialogView, false);
        positiveButton = buttonsPanel.findViewById(WidgetsResources.Id.btn_positive);
        setupButton(positiveButton, hasPositiveButton, positiveButtonText);
        // Only the horizontal layout has dividers; the divider beside a missing positive or
        // neutral button is hidden.
        if (!buttonsVertical && !hasPositiveButton) {
            buttonsPanel.findViewById(WidgetsResources.Id.positive_divider).setVisibility(View.GONE);
        }

        negativeButton = buttonsPanel.findViewById(WidgetsResources.Id.btn_negative);
        setupButton(negativeButton, hasNegativeButton, negativeButtonText);

        neutralButton = buttonsPanel.findViewById(WidgetsResources.Id.btn_neutral);
        setupButton(neutralButton, hasNeutralButton, neutralButtonText);
        if (!buttonsVertical && !hasNeutralButton) {
            buttonsPanel.findViewById(WidgetsResources.Id.neutral_divider).setVisibility(View.GONE);
        }

        dialogView.addView(buttonsPanel);
    }

    /**
     * Depth-first search that stops at the first view reporting itself as a text editor; for
     * FrameLayout > LinearLayout > EditText it returns true at the EditText.
     */
    static boolean hasTextInput(View view) {
        if (view.onCheckIsTextEditor()) {
            return true;
        }

        if (view instanceof ViewGroup) {
            ViewGroup target = (ViewGroup) view;
            int childCount = target.getChildCount();
            // Children are visited from the last index down to 0.
            while (childCount-- > 0) {
                if (hasTextInput(target.getChildAt(childCount))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Visible buttons share one click listener, which finds the message by comparing the clicked
     * view.
     */
    private void setupButton(Button button, boolean hasButton, CharSequence buttonText) {
        if (!hasButton) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(buttonText);
            button.setOnClickListener(buttonClickListener);

            // Only the positive button takes the alert colour.
            if (button.getId() == WidgetsResources.Id.btn_positive && useAlertColor) {
                button.setTextColor(context.getColor(WidgetsResources.Color.os_dialog_positive_btn_alert_color));
            }
        }
    }

    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message message = null;
            // A copy is sent because a handled Message is recycled; sending the stored one would
            // leave it unusable for a second click.
            if (v == positiveButton && positiveButtonMessage != null) {
                message = Message.obtain(positiveButtonMessage);
            } else if (v == negativeButton && negativeButtonMessage != null) {
                message = Message.obtain(negativeButtonMessage);
            } else if (v == neutralButton && neutralButtonMessage != null) {
                message = Message.obtain(neutralButtonMessage);
            }

            // For a message built by setButton, the listener's message is queued on the same
            // handler before the dismiss message, so the listener runs before the dialog closes.
            if (message != null) {
                message.sendToTarget();
            }
            //The dialog is dismissed after any button click
            handler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, dialog).sendToTarget();
        }
    };

    /**
     * Must be set before installContent, since setupButton reads it only then.
     */
    public void setButtonAlertColor(boolean buttonAlertColor) {
        this.useAlertColor = buttonAlertColor;
    }

    /**
     * Without an existing title view this falls back to setTitle, which only builds one; it
     * appears only after the next installContent.
     */
    public void updateTitle(CharSequence title) {
        if (titleContainer != null) {
            TextView textViewTitle = titleContainer.findViewById(WidgetsResources.Id.text_title);
            textViewTitle.setText(title);
        } else {
            setTitle(title);
        }
    }

    /**
     * Stable ids equal to positions let the ListView track checked items by id as well as by
     * position.
     */
    private static class ChoiceAdapter extends ArrayAdapter<CharSequence> {
        public ChoiceAdapter(Context context, int resource, int textViewResourceId, CharSequence[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Holds the dialog only weakly for listener calls, so dialogRef.get() may return null; the
     * dismiss message carries its own reference in obj.
     */
    private static final class ButtonHandler extends Handler {
        static final int MSG_DISMISS_DIALOG = 1;
        private WeakReference<DialogInterface> dialogRef;

        ButtonHandler(DialogInterface dialogInterface) {
            dialogRef = new WeakReference<>(dialogInterface);
        }

        @Override
        public void handleMessage(Message msg) {
            // MSG_DISMISS_DIALOG is 1, which cannot collide with the button ids -1, -2 and -3; any
            // other what is ignored.
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    break;
                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
                    break;
                default:
                    break;
            }
        }
    }
}
