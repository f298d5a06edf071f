/*
 * Holds attribute arrays for custom views and the index constants that go with them. An array is
 * passed to obtainStyledAttributes, and each Name_attr constant is the position of that attribute
 * in its array, used with the TypedArray getters. An array's order and its index constants must
 * agree, or reads return a different attribute.
 */
package com.transsion.res;

public final class ResourceIds {

    public static final class Styleable {
        /**
         * Six entries, indexes 0 to 5. For example, FloatingOvalButton_float_image_src = 2 selects
         * the third element, so a TypedArray built from this array reads it at getX(2, default).
         */
        public static final int[] FloatingOvalButton;
        public static final int FloatingOvalButton_float_image_background_color = 4;
        public static final int FloatingOvalButton_float_image_background_shadow_color = 3;
        public static final int FloatingOvalButton_float_image_height = 1;
        public static final int FloatingOvalButton_float_image_shadow_color = 5;
        public static final int FloatingOvalButton_float_image_src = 2;
        public static final int FloatingOvalButton_float_image_width = 0;
        /**
         * Two entries: index 0 is the menu, index 1 is the initial-show flag.
         */
        public static final int[] FootOperationBar;
        public static final int FootOperationBar_foot_init_show = 1;
        public static final int FootOperationBar_foot_opt_menu = 0;
        /**
         * Five entries, indexes 0 to 4: aspect, then the path, regular, error and success colors.
         */
        public static final int[] LockPatternView;
        public static final int LockPatternView_aspect = 0;
        public static final int LockPatternView_errorColor = 3;
        public static final int LockPatternView_pathColor = 1;
        public static final int LockPatternView_regularColor = 2;
        public static final int LockPatternView_successColor = 4;
        public static final int[] PreferenceWithImage;
        public static final int PreferenceWithImage_icon = 0;
        public static final int PreferenceWithImage_text_color = 1;
        public static final int PreferenceWithImage_text_content = 2;
        /**
         * Five entries: os_shadowed is at 0 and os_shadow_color at 4, the last slot.
         */
        public static final int[] ShadowLayout;
        public static final int ShadowLayout_os_shadow_angle = 2;
        public static final int ShadowLayout_os_shadow_color = 4;
        public static final int ShadowLayout_os_shadow_distance = 1;
        public static final int ShadowLayout_os_shadow_radius = 3;
        public static final int ShadowLayout_os_shadowed = 0;
        /**
         * Three entries: selected title color 0, unselected title color 1, tab height 2.
         */
        public static final int[] ViewPagerTabs;
        public static final int ViewPagerTabs_tabHeight = 2;
        public static final int ViewPagerTabs_tabSelectTitleColor = 0;
        public static final int ViewPagerTabs_tabUnSelectTitleColor = 1;

        static {
            FloatingOvalButton = new int[]{2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978};
            FootOperationBar = new int[]{2130771979, 2130771980};
            LockPatternView = new int[]{2130771981, 2130771982, 2130771983, 2130771984, 2130771985};
            PreferenceWithImage = new int[]{2130771986, 2130771987, 2130771988};
            ShadowLayout = new int[]{2130771989, 2130771990, 2130771991, 2130771992, 2130771993};
            ViewPagerTabs = new int[]{2130771994, 2130771995, 2130771996};
        }
    }
}
