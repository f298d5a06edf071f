/*
 * Shows restyled Snackbars inside a coordinator layout that the helper inflates into an activity.
 * The constructor must run first: it inflates the library snackbar layout, keeps its coordinator
 * and adds the layout under the given view group, and each show call makes its Snackbar on that
 * coordinator. Both show methods build a new Snackbar, restyle its action button and background,
 * show it, and only then attach the action text. A tap on that action goes to the listener stored
 * by setActionOnClickListener.
 */
package transsion.widgetslib.util;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import transsion.widgetslib.WidgetsResources;

public class SnackBarHelper {
    /**
     * Read when the action is tapped, not when the snackbar is shown, so it can be set or replaced
     * after show; while it is null, a tap runs no callback.
     */
    private ActionOnClickListener mOnClickListener;
    private Snackbar mSnackBar;
    private Context mContext = null;
    private CoordinatorLayout mCoordinatorLayout = null;
    private Snackbar.SnackbarLayout mSnackBarLayout = null;

    public interface ActionOnClickListener {
        void onClick();
    }

    /**
     * The context must be an Activity and id must name a view group in its current layout;
     * otherwise the cast or the addView call throws.
     */
    public SnackBarHelper(Context context, int id) {
        this.mContext = context;
        ViewGroup group = ((Activity) context).findViewById(id);
        View rootView = ((Activity) context).getLayoutInflater().inflate(WidgetsResources.Layout.os_snackbar_layout, null);
        this.mCoordinatorLayout = rootView.findViewById(WidgetsResources.Id.snackbar_coordinator);
        group.addView(rootView);
    }

    /**
     * Zero means "keep the default" for the colour and layout arguments, so a fully transparent
     * colour cannot be requested. Colours apply only as a pair: messageColor 0xFFFFFFFF with
     * actionColor 0 changes neither text.
     */
    public Snackbar showCustomSnackbar(String message, String actionMessage, int messageColor, int actionColor, int customSnakeBarLayout, int duration) {
        this.mSnackBar = Snackbar.make(this.mCoordinatorLayout, message, duration);
        this.mSnackBarLayout = (Snackbar.SnackbarLayout) this.mSnackBar.getView();
        TextView actionTextView = this.mSnackBarLayout.findViewById(WidgetsResources.Id.snackbar_action);
        actionTextView.setBackgroundResource(WidgetsResources.Drawable.os_btn_bg_no_stroke_dark);
        actionTextView.setAllCaps(true);
        if (messageColor != 0 && actionColor != 0) {
            setSnackBarColor(messageColor, this.mSnackBarLayout, actionColor);
        }
        if (customSnakeBarLayout != 0) {
            customSnackBarView(customSnakeBarLayout);
        }
        this.mSnackBarLayout.setBackgroundResource(WidgetsResources.Drawable.os_snackbar_background);
        this.mSnackBar.show();
        // The action is attached after show; a null actionMessage leaves the snackbar without one.
        if (actionMessage != null) {
            setUnDo(actionMessage);
        }
        return this.mSnackBar;
    }

    public Snackbar showSnackBar(String message, int duration) {
        // Plain message with no action; the overload ignores a colour of 0.
        return showSnackBar(message, null, 0, duration);
    }

    public Snackbar showSnackBar(String message, String actionMessage, int actionLabelColor, int duration) {
        this.mSnackBar = Snackbar.make(this.mCoordinatorLayout, message, duration);
        this.mSnackBarLayout = (Snackbar.SnackbarLayout) this.mSnackBar.getView();
        TextView actionTextView = this.mSnackBarLayout.findViewById(WidgetsResources.Id.snackbar_action);
        actionTextView.setBackgroundResource(WidgetsResources.Drawable.os_btn_bg_no_stroke_dark);
        actionTextView.setAllCaps(true);
        // Only the action text is recoloured here; the message keeps its default colour.
        if (actionLabelColor != 0) {
            actionTextView.setTextColor(actionLabelColor);
        }
        this.mSnackBarLayout.setBackgroundResource(WidgetsResources.Drawable.os_snackbar_background);
        this.mSnackBar.show();
        if (actionMessage != null) {
            setUnDo(actionMessage);
        }
        return this.mSnackBar;
    }

    private void customSnackBarView(int customSnackBarLayout) {
        View customView = LayoutInflater.from(this.mContext).inflate(customSnackBarLayout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Wrap content on both axes, centred vertically.
        params.gravity = Gravity.CENTER_VERTICAL;
        // Index 0 puts the inflated view ahead of the snackbar layout's existing children.
        this.mSnackBarLayout.addView(customView, 0, params);
    }

    private void setSnackBarColor(int messageColor, View view, int actionColor) {
        TextView messageTextView = view.findViewById(WidgetsResources.Id.snackbar_text);
        messageTextView.setTextColor(messageColor);
        TextView actionTextView = view.findViewById(WidgetsResources.Id.snackbar_action);
        actionTextView.setTextColor(actionColor);
    }

    private void setUnDo(String actionMessage) {
        // An empty message is skipped here, on top of the null check in the callers.
        if (!TextUtils.isEmpty(actionMessage)) {
            this.mSnackBar.setAction(actionMessage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SnackBarHelper.this.mOnClickListener != null) {
                        SnackBarHelper.this.mOnClickListener.onClick();
                    }
                }
            });
        }
    }

    public void setActionOnClickListener(ActionOnClickListener onClick) {
        this.mOnClickListener = onClick;
    }
}
