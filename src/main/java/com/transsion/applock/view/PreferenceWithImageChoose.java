/*
 * Preference row built on a generic image layout, whose title can be replaced by a highlighted
 * prompt string. The constructor reads an optional icon plus a text colour and a text resource,
 * using built-in defaults when those attributes are absent. onBindView then applies them to the
 * bound title and icon views.
 */
package com.transsion.applock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.applocknprotect.R;
import com.transsion.res.ResourceIds;

public class PreferenceWithImageChoose extends Preference {
    private ImageView iconView;
    private Drawable iconDrawable;
    private TextView titleView;
    /**
     * Colour resource for the title; defaults to applock_button_text_color when the attribute is
     * not set.
     */
    private int textColorResId;
    /**
     * String resource shown in place of the title when it is non-zero; defaults to
     * applock_choose_lock_way.
     */
    private int textResId;

    public PreferenceWithImageChoose(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.applock_preference_with_image_generic);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.PreferenceWithImage);
        final int iconRes = typedArray.getResourceId(ResourceIds.Styleable.PreferenceWithImage_icon, 0);
        textColorResId = typedArray.getResourceId(ResourceIds.Styleable.PreferenceWithImage_text_color, R.color.applock_button_text_color);
        textResId = typedArray.getResourceId(ResourceIds.Styleable.PreferenceWithImage_text_content, R.string.applock_choose_lock_way);
        // Zero means the icon attribute is absent, so no drawable is loaded and iconDrawable stays
        // null.
        if (0 != iconRes) {
            iconDrawable = context.getResources().getDrawable(iconRes);
        }

        typedArray.recycle();
    }

    public PreferenceWithImageChoose(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);

        titleView = (TextView) view.findViewById(R.id.titleTxt);
        titleView.setText(getTitle());
        titleView.setTextColor(getContext().getResources().getColor(textColorResId));
        // When textResId is non-zero, the title from getTitle is overwritten. The
        // ForegroundColorSpan over the whole string takes precedence over the colour set just
        // above, so the text shows in applock_os_blue.
        if (0 != textResId) {
            final String tips = getContext().getString(textResId);
            final SpannableString span = new SpannableString(tips);
            span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.applock_os_blue)), 0, tips.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            titleView.setText(span);
        }
        iconView = (ImageView) view.findViewById(R.id.iconImage);

        // The icon view is optional in the layout, and nothing is set when no icon attribute was
        // given.
        if (iconView != null && iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable);
        }
    }
}
