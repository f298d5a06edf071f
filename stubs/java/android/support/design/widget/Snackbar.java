/*
 * Stand-in for android.support.design.widget.Snackbar from the Android support design library,
 * whose AAR needs the AppCompat theme and is far too big for this build. This small replacement
 * has no animations, swipe to dismiss or callbacks: the bar is added to the bottom of its
 * container on show() and removed on dismiss, on an action click or when its time runs out.
 */
package android.support.design.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import transsion.widgetslib.WidgetsResources;

/**
 * A short message bar with an optional action button. make() builds the bar, show() puts it at
 * the bottom of the container, and getView() returns the bar itself, a {@link SnackbarLayout}.
 */
public final class Snackbar {

    /**
     * The bar stays until dismiss() is called or its action is clicked.
     */
    public static final int LENGTH_INDEFINITE = -2;

    /**
     * The bar is removed 1500 ms after show().
     */
    public static final int LENGTH_SHORT = -1;

    /**
     * The bar is removed 2750 ms after show().
     */
    public static final int LENGTH_LONG = 0;

    private static final long SHORT_DURATION_MS = 1500L;
    private static final long LONG_DURATION_MS = 2750L;

    private final FrameLayout mTargetParent;
    private final SnackbarLayout mView;
    private final int mDuration;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private Snackbar(FrameLayout parent, CharSequence text, int duration) {
        this.mTargetParent = parent;
        this.mDuration = duration;
        this.mView = new SnackbarLayout(parent.getContext());
        this.mView.mMessageView.setText(text);
    }

    /**
     * The bar will be shown in the nearest CoordinatorLayout at or above view; with none on the way
     * up it throws IllegalArgumentException. duration is LENGTH_SHORT, LENGTH_LONG,
     * LENGTH_INDEFINITE or a positive number of milliseconds.
     */
    public static Snackbar make(View view, CharSequence text, int duration) {
        FrameLayout parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No CoordinatorLayout found from the given view");
        }
        return new Snackbar(parent, text, duration);
    }

    private static FrameLayout findSuitableParent(View view) {
        View current = view;
        while (current != null) {
            if (current instanceof CoordinatorLayout) {
                return (CoordinatorLayout) current;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    /**
     * Returns the bar, a {@link SnackbarLayout}, so callers may cast it.
     */
    public View getView() {
        return this.mView;
    }

    /**
     * With a non-empty text and a non-null listener the action button is shown with that text; a
     * click runs the listener and then dismisses the bar. Otherwise the button is hidden. May be
     * called before or after show().
     */
    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        Button actionView = this.mView.mActionView;
        if (TextUtils.isEmpty(text) || listener == null) {
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
        } else {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(text);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dismiss();
                }
            });
        }
        return this;
    }

    /**
     * Adds the bar at the bottom of its container, full width. For a finite duration the bar is
     * removed once the time has passed on the main looper; calling show() again on a shown bar
     * restarts that time.
     */
    public void show() {
        if (this.mView.getParent() != this.mTargetParent) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            this.mTargetParent.addView(this.mView, params);
        }
        this.mHandler.removeCallbacks(this.mHideRunnable);
        long timeout = getTimeoutMillis(this.mDuration);
        if (timeout > 0) {
            this.mHandler.postDelayed(this.mHideRunnable, timeout);
        }
    }

    /**
     * Removes the bar from its container, if it is there, and cancels the pending timeout.
     */
    public void dismiss() {
        this.mHandler.removeCallbacks(this.mHideRunnable);
        ViewParent parent = this.mView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this.mView);
        }
    }

    /**
     * Zero or less means the bar is never removed by time.
     */
    private static long getTimeoutMillis(int duration) {
        if (duration == LENGTH_SHORT) {
            return SHORT_DURATION_MS;
        }
        if (duration == LENGTH_LONG) {
            return LONG_DURATION_MS;
        }
        return duration > 0 ? duration : 0L;
    }

    /**
     * The bar: a horizontal LinearLayout holding the message TextView (id
     * WidgetsResources.Id.snackbar_text, taking the spare width) and the action Button (id
     * WidgetsResources.Id.snackbar_action, hidden until setAction gives it a text and listener).
     */
    public static final class SnackbarLayout extends LinearLayout {
        private final TextView mMessageView;
        private final Button mActionView;

        public SnackbarLayout(Context context) {
            this(context, null);
        }

        public SnackbarLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            // Dark grey until a caller sets its own background.
            setBackgroundColor(0xFF323232);
            int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, 0, padding, 0);

            this.mMessageView = new TextView(context);
            this.mMessageView.setId(WidgetsResources.Id.snackbar_text);
            this.mMessageView.setTextColor(0xFFFFFFFF);
            this.mMessageView.setPadding(0, padding, 0, padding);
            addView(this.mMessageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

            this.mActionView = new Button(context);
            this.mActionView.setId(WidgetsResources.Id.snackbar_action);
            this.mActionView.setVisibility(View.GONE);
            addView(this.mActionView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
