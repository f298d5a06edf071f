/*
 * Preference row with its own layout that shows the title and an optional icon taken from the
 * styled icon attribute. The constructor resolves the icon drawable once. onBindView writes the
 * title and icon into each bound row and fixes the row's height from a dimension. The setTitle
 * overrides also push a new title into the most recently bound title view, so the text changes
 * without waiting for a rebind.
 */
package com.transsion.applock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.transsion.applocknprotect.R;
import com.transsion.res.ResourceIds;

public class PreferenceWithImage extends Preference {
    private final Context context;
    private ImageView iconView;
    private Drawable iconDrawable;
    private TextView titleView;

    public PreferenceWithImage(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setLayoutResource(R.layout.applock_preference_with_image);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.PreferenceWithImage);
        final int iconRes = typedArray.getResourceId(ResourceIds.Styleable.PreferenceWithImage_icon, 0);
        // A zero resource ID means the icon attribute is absent. iconDrawable then stays null and
        // the row keeps whatever the layout's image view shows.
        if (0 != iconRes) {
            iconDrawable = context.getResources().getDrawable(iconRes);
        }
        typedArray.recycle();
    }

    public PreferenceWithImage(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);

        // titleTxt must exist in the layout; iconImage is optional and is checked for null below.
        titleView = (TextView) view.findViewById(R.id.titleTxt);
        titleView.setText(getTitle());
        // Width fills the parent and height comes from applock_list_height, replacing the layout's
        // own size.
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, context.getResources().
                getDimensionPixelOffset(R.dimen.applock_list_height)));
        iconView = (ImageView) view.findViewById(R.id.iconImage);
        if (iconView != null && iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable);
        }
    }

    @Override
    public void setTitle(final int titleResId) {
        super.setTitle(titleResId);
        // Null until the first bind; before then the title reaches the row through getTitle in
        // onBindView.
        if (titleView != null) {
            titleView.setText(titleResId);
        }
    }

    @Override
    public void setTitle(final CharSequence title) {
        super.setTitle(title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
