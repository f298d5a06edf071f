/*
 * Stand-in for android.support.design.widget.CoordinatorLayout from the Android support design
 * library, whose AAR needs the AppCompat theme and is far too big for this build. This one has no
 * behaviors and no insets handling: it is a plain FrameLayout that Snackbar shows its bar in.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container for snackbars. It can be written in a layout XML under its full class name and found
 * with findViewById; children are laid out as in a FrameLayout.
 */
public class CoordinatorLayout extends FrameLayout {

    public CoordinatorLayout(Context context) {
        super(context);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
