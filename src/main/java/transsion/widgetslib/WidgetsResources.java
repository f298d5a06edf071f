/*
 * Holds integer identifiers grouped by kind (styles, drawables, layouts, view ids, colors and
 * animations) as public constants, plus attribute tables that pair an int array with index
 * constants pointing into it. Nothing here runs, so the nested classes share no state and need no
 * call order; callers read a field and pass the number on. Each scalar field is a static final int
 * with a constant initializer, so Java copies its value into every class that reads it at compile
 * time, and a changed number only reaches callers once they are recompiled. Since every id is a
 * plain int, the compiler cannot stop an id of one kind from being passed where another kind is
 * expected; only the nested class it is read from marks its kind.
 */
package transsion.widgetslib;

/**
 * Resource ids and styleable attribute tables of the widgets library.
 */
public final class WidgetsResources {

    /**
     * Style ids, one per entry, running without a gap from 2131492867 to 2131492896 in the order
     * listed, so each of the thirty names has its own distinct value.
     */
    public static final class Style {

        /**
         * The base dialog button style and its Negative and Positive variants sit on three
         * consecutive values (2131492867, 2131492868, 2131492869); pick the variant by its exact
         * name, because nothing links the three apart from their spelling.
         */
        public static final int DialogButtonStyle = 2131492867;
        public static final int DialogButtonStyle_Negative = 2131492868;
        public static final int DialogButtonStyle_Positive = 2131492869;
        public static final int OsActionBarCheckBoxStyle = 2131492870;
        public static final int OsActionButtonStyle = 2131492871;
        public static final int OsActionOverflowStyle = 2131492872;
        public static final int OsAlertDialogAnimStyle = 2131492873;
        public static final int OsCheckBoxStyle = 2131492874;
        public static final int OsContextMenuStyle = 2131492875;
        public static final int OsDialogStyle = 2131492876;
        public static final int OsEditTextStyle = 2131492877;
        public static final int OsFlatButtonNoStrokeStyle = 2131492878;
        public static final int OsFlatButtonStyle = 2131492879;
        public static final int OsFlatButtonTopStrokeStyle = 2131492880;
        public static final int OsFloatButtonStyle = 2131492881;
        public static final int OsFootOptPopupStyle = 2131492882;
        public static final int OsGridCheckBoxStyle = 2131492883;
        public static final int OsIndicatorProgressBarHorizontalStyle = 2131492884;
        public static final int OsInputDialogAnimStyle = 2131492885;
        public static final int OsLightActionBarCheckBoxStyle = 2131492886;
        public static final int OsListPopupWindowStyle = 2131492887;
        public static final int OsPopupMenuStyle = 2131492888;
        public static final int OsProgressBarHorizontalStyle = 2131492889;
        public static final int OsProgressBarIndeterminateHorizontalStyle = 2131492890;
        public static final int OsProgressBarStyle = 2131492891;
        public static final int OsRadioButtonStyle = 2131492892;
        public static final int OsSearchTextStyle = 2131492893;
        public static final int OsSeekBarStyle = 2131492894;
        public static final int OsSpinnerDropDownStyle = 2131492895;
        public static final int OsSwitchStyle = 2131492896;
    }

    /**
     * Drawable ids. Values rise by one down the list, except for one step of two between
     * os_light_actionbar_checkbox and os_list_divider, so no two names here share a value.
     */
    public static final class Drawable {

        public static final int os_actionbar_checkbox = 2130837548;
        public static final int os_btn_bg_no_stroke_dark = 2130837549;
        public static final int os_btn_bg_no_stroke_light = 2130837550;
        /**
         * The thirty os_btn_check frames run unbroken from 2130837551 (01) to 2130837580 (30).
         * Code that reaches frame n by adding n minus one to the first value depends on that run
         * staying intact, so inserting a name between them would shift every later frame.
         */
        public static final int os_btn_check_01 = 2130837551;
        public static final int os_btn_check_02 = 2130837552;
        public static final int os_btn_check_03 = 2130837553;
        public static final int os_btn_check_04 = 2130837554;
        public static final int os_btn_check_05 = 2130837555;
        public static final int os_btn_check_06 = 2130837556;
        public static final int os_btn_check_07 = 2130837557;
        public static final int os_btn_check_08 = 2130837558;
        public static final int os_btn_check_09 = 2130837559;
        public static final int os_btn_check_10 = 2130837560;
        public static final int os_btn_check_11 = 2130837561;
        public static final int os_btn_check_12 = 2130837562;
        public static final int os_btn_check_13 = 2130837563;
        public static final int os_btn_check_14 = 2130837564;
        public static final int os_btn_check_15 = 2130837565;
        public static final int os_btn_check_16 = 2130837566;
        public static final int os_btn_check_17 = 2130837567;
        public static final int os_btn_check_18 = 2130837568;
        public static final int os_btn_check_19 = 2130837569;
        public static final int os_btn_check_20 = 2130837570;
        public static final int os_btn_check_21 = 2130837571;
        public static final int os_btn_check_22 = 2130837572;
        public static final int os_btn_check_23 = 2130837573;
        public static final int os_btn_check_24 = 2130837574;
        public static final int os_btn_check_25 = 2130837575;
        public static final int os_btn_check_26 = 2130837576;
        public static final int os_btn_check_27 = 2130837577;
        public static final int os_btn_check_28 = 2130837578;
        public static final int os_btn_check_29 = 2130837579;
        public static final int os_btn_check_30 = 2130837580;
        public static final int os_btn_material_dark = 2130837581;
        public static final int os_btn_material_light = 2130837582;
        /**
         * The twenty-two os_btn_radio frames run unbroken from 2130837583 (01) to 2130837604 (22).
         * For example, frame 10 is 2130837583 plus 9, which gives 2130837592.
         */
        public static final int os_btn_radio_01 = 2130837583;
        public static final int os_btn_radio_02 = 2130837584;
        public static final int os_btn_radio_03 = 2130837585;
        public static final int os_btn_radio_04 = 2130837586;
        public static final int os_btn_radio_05 = 2130837587;
        public static final int os_btn_radio_06 = 2130837588;
        public static final int os_btn_radio_07 = 2130837589;
        public static final int os_btn_radio_08 = 2130837590;
        public static final int os_btn_radio_09 = 2130837591;
        public static final int os_btn_radio_10 = 2130837592;
        public static final int os_btn_radio_11 = 2130837593;
        public static final int os_btn_radio_12 = 2130837594;
        public static final int os_btn_radio_13 = 2130837595;
        public static final int os_btn_radio_14 = 2130837596;
        public static final int os_btn_radio_15 = 2130837597;
        public static final int os_btn_radio_16 = 2130837598;
        public static final int os_btn_radio_17 = 2130837599;
        public static final int os_btn_radio_18 = 2130837600;
        public static final int os_btn_radio_19 = 2130837601;
        public static final int os_btn_radio_20 = 2130837602;
        public static final int os_btn_radio_21 = 2130837603;
        public static final int os_btn_radio_22 = 2130837604;
        public static final int os_button_top_divider_background = 2130837605;
        public static final int os_checkbox_actionbar_off = 2130837606;
        public static final int os_checkbox_actionbar_on = 2130837607;
        public static final int os_checkbox_anim = 2130837608;
        public static final int os_checkbox_anim_dark = 2130837609;
        public static final int os_control_background_24dp = 2130837610;
        public static final int os_control_background_32dp = 2130837611;
        public static final int os_control_background_40dp = 2130837612;
        public static final int os_control_background_48dp = 2130837613;
        public static final int os_dialog_divider = 2130837614;
        public static final int os_dialog_negative_btn_background = 2130837615;
        public static final int os_dialog_positive_btn_background = 2130837616;
        public static final int os_edit_text_background = 2130837617;
        public static final int os_edit_text_cursor = 2130837618;
        public static final int os_float_btn_bg_light = 2130837619;
        public static final int os_foot_bar_anim_selector_more = 2130837620;
        public static final int os_foot_bar_anim_vector_arrow_to_point = 2130837621;
        public static final int os_foot_bar_anim_vector_point_to_arrow = 2130837622;
        public static final int os_foot_opt_bar_background = 2130837623;
        public static final int os_foot_opt_popup_background = 2130837624;
        public static final int os_grid_check_off = 2130837625;
        public static final int os_grid_check_on = 2130837626;
        public static final int os_grid_checkbox = 2130837627;
        public static final int os_ic_ab_back_material = 2130837628;
        public static final int os_light_actionbar_check_on = 2130837629;
        public static final int os_light_actionbar_checkbox = 2130837630;
        /**
         * This value is two above the previous entry (2130837630). No constant in this class holds
         * 2130837631, so a loop stepping by one across this point would land on a value with no
         * name here.
         */
        public static final int os_list_divider = 2130837632;
        public static final int os_popup_background = 2130837633;
        public static final int os_progress_bar_horizontal = 2130837634;
        public static final int os_progress_bar_horizontal_vector = 2130837635;
        public static final int os_progress_bar_medium_vector = 2130837636;
        public static final int os_progress_indeterminate_horizontal = 2130837637;
        public static final int os_progress_medium = 2130837638;
        public static final int os_progressbar_indicator = 2130837639;
        public static final int os_progressbar_indicator_img = 2130837640;
        public static final int os_prompt_dialog_background = 2130837641;
        public static final int os_radio_button_anim = 2130837642;
        public static final int os_radio_button_anim_dark = 2130837643;
        public static final int os_scrollbar_thumb_horizontal = 2130837644;
        public static final int os_scrollbar_thumb_vertical = 2130837645;
        public static final int os_search_delete_vector = 2130837646;
        public static final int os_search_icon_vector = 2130837647;
        public static final int os_search_round_background = 2130837648;
        public static final int os_seek_bar_thumb_icon = 2130837649;
        public static final int os_seekbar_control_background = 2130837650;
        public static final int os_seekbar_thumb = 2130837651;
        public static final int os_seekbar_thumb_tint = 2130837652;
        public static final int os_seekbar_track = 2130837653;
        public static final int os_slide_menu_item_background = 2130837654;
        public static final int os_snackbar_background = 2130837655;
        public static final int os_spinner_background = 2130837656;
        public static final int os_spinner_down_icon = 2130837657;
        public static final int os_switch_thumb = 2130837658;
        /**
         * The twelve numbered switch thumb frames run from 2130837659 to 2130837670, directly
         * after the unnumbered os_switch_thumb at 2130837658. A frame index computed from
         * os_switch_thumb_01 must stay within 0 to 11.
         */
        public static final int os_switch_thumb_01 = 2130837659;
        public static final int os_switch_thumb_02 = 2130837660;
        public static final int os_switch_thumb_03 = 2130837661;
        public static final int os_switch_thumb_04 = 2130837662;
        public static final int os_switch_thumb_05 = 2130837663;
        public static final int os_switch_thumb_06 = 2130837664;
        public static final int os_switch_thumb_07 = 2130837665;
        public static final int os_switch_thumb_08 = 2130837666;
        public static final int os_switch_thumb_09 = 2130837667;
        public static final int os_switch_thumb_10 = 2130837668;
        public static final int os_switch_thumb_11 = 2130837669;
        public static final int os_switch_thumb_12 = 2130837670;
        /**
         * The plain track and its checked and unchecked forms are three separate values
         * (2130837671 to 2130837673); choosing between checked and unchecked is left to whatever
         * code reads them.
         */
        public static final int os_switch_track = 2130837671;
        public static final int os_switch_track_checked = 2130837672;
        public static final int os_switch_track_unchecked = 2130837673;
        public static final int os_vector_foot_opt_bar_arrow = 2130837674;
        public static final int os_vector_foot_opt_bar_points = 2130837675;
    }

    /**
     * Layout ids, running unbroken from 2130903071 to 2130903094 in listed order, twenty-four
     * distinct values in all.
     */
    public static final class Layout {

        public static final int os_expand_action_btn_layout = 2130903071;
        public static final int os_foot_opt_bar_item = 2130903072;
        public static final int os_foot_opt_bar_popup_item = 2130903073;
        public static final int os_foot_opt_bar_root = 2130903074;
        public static final int os_indeterminate_progress_dialog_layout = 2130903075;
        public static final int os_input_dialog_layout = 2130903076;
        /**
         * The horizontal and vertical button row layouts are separate ids one apart; the choice
         * between them is made by whichever caller inflates them, not here.
         */
        public static final int os_prompt_dialog_buttons_horizontal = 2130903077;
        public static final int os_prompt_dialog_buttons_vertical = 2130903078;
        public static final int os_prompt_dialog_container = 2130903079;
        public static final int os_prompt_dialog_list = 2130903080;
        /**
         * The plain, multi-choice and single-choice list item layouts are three consecutive ids
         * (2130903081 to 2130903083) that differ only in their name suffix, so a caller must pick
         * the one matching its list mode.
         */
        public static final int os_prompt_dialog_list_item = 2130903081;
        public static final int os_prompt_dialog_list_multichoice_item = 2130903082;
        public static final int os_prompt_dialog_list_singlechoice_item = 2130903083;
        public static final int os_prompt_dialog_message = 2130903084;
        public static final int os_prompt_dialog_title = 2130903085;
        public static final int os_prompt_dialog_view = 2130903086;
        public static final int os_search_bar_layout = 2130903087;
        public static final int os_search_source_item_layout = 2130903088;
        public static final int os_select_dialog_item_layout = 2130903089;
        public static final int os_select_dialog_layout = 2130903090;
        public static final int os_slide_menu_item_layout = 2130903091;
        public static final int os_slide_menu_layout = 2130903092;
        public static final int os_slide_menu_sub_item_layout = 2130903093;
        public static final int os_snackbar_layout = 2130903094;
    }

    /**
     * View ids. Their numeric order does not follow the names, so nothing should rely on comparing
     * or sorting them. Together they fill 2131558506 to 2131558557 except 2131558521, giving
     * fifty-one distinct values.
     */
    public static final class Id {

        public static final int arrow = 2131558552;
        /**
         * The dialog button ids interleave with their dividers: btn_negative 2131558516,
         * neutral_divider 2131558517, btn_neutral 2131558518, positive_divider 2131558519,
         * btn_positive 2131558520.
         */
        public static final int btn_negative = 2131558516;
        public static final int btn_neutral = 2131558518;
        public static final int btn_positive = 2131558520;
        public static final int check_select_item = 2131558534;
        public static final int checked = 2131558550;
        public static final int dialog_title_divider = 2131558524;
        /**
         * The float item numbering runs against the values: float_item0 is 2131558508, float_item1
         * is 2131558507 and float_item2 is 2131558506, with float_main at 2131558509. Code that
         * maps an item index to an id must list them by name, not add the index to a base value.
         */
        public static final int float_item0 = 2131558508;
        public static final int float_item1 = 2131558507;
        public static final int float_item2 = 2131558506;
        public static final int float_main = 2131558509;
        public static final int frame_head_view = 2131558540;
        public static final int frame_menu_container = 2131558541;
        public static final int image_select_item_icon = 2131558532;
        public static final int img_btn_back = 2131558529;
        public static final int img_delete_all = 2131558530;
        public static final int img_item_icon = 2131558536;
        public static final int img_search_icon = 2131558528;
        public static final int img_setting = 2131558544;
        public static final int input_edit_text = 2131558515;
        public static final int item_divider = 2131558547;
        public static final int linear_setting = 2131558543;
        public static final int linear_sub_container = 2131558546;
        public static final int neutral_divider = 2131558517;
        /**
         * off (2131558555) is one above on (2131558554), while checked (2131558550) sits below
         * unchecked (2131558551), so the paired states have no common ordering.
         */
        public static final int off = 2131558555;
        public static final int on = 2131558554;
        public static final int os_foot_opt_bar_container = 2131558513;
        public static final int os_foot_opt_bar_item_icon = 2131558510;
        public static final int os_foot_opt_bar_item_text = 2131558511;
        public static final int os_foot_opt_bar_popup_item_text = 2131558512;
        public static final int point = 2131558553;
        public static final int positive_divider = 2131558519;
        public static final int relative_root = 2131558525;
        public static final int search_item_text = 2131558531;
        public static final int select_dialog_list = 2131558535;
        public static final int setting_divider = 2131558542;
        /**
         * The snackbar action and text ids are adjacent (2131558556 text, 2131558557 action), but
         * snackbar_coordinator (2131558549) is far from them; they are grouped only by name.
         */
        public static final int snackbar_action = 2131558557;
        public static final int snackbar_coordinator = 2131558549;
        public static final int snackbar_text = 2131558556;
        public static final int space_head = 2131558538;
        public static final int space_list = 2131558539;
        public static final int sub_title = 2131558548;
        public static final int text_click = 2131558526;
        public static final int text_item_title = 2131558537;
        public static final int text_list_item = 2131558522;
        public static final int text_message = 2131558514;
        public static final int text_search = 2131558527;
        public static final int text_select_item_title = 2131558533;
        public static final int text_setting = 2131558545;
        public static final int text_title = 2131558523;
        public static final int unchecked = 2131558551;
    }

    /**
     * Color ids fall into two unbroken runs, 2131296281 to 2131296329 and 2131296335 to
     * 2131296344. The alphabetical listing mixes the runs: os_button_text_dark_color (2131296335)
     * comes between os_btn_text_light (2131296287) and os_dark_shadow_color (2131296288).
     */
    public static final class Color {

        public static final int os_accent_activated_color = 2131296281;
        public static final int os_btn_solid_dark = 2131296282;
        public static final int os_btn_solid_light = 2131296283;
        public static final int os_btn_stroke_dark = 2131296284;
        public static final int os_btn_stroke_light = 2131296285;
        /**
         * os_btn_text_dark and os_button_text_dark_color are different values (2131296286 and
         * 2131296335) despite their similar names, and the same holds for the two light entries
         * below; swapping them compiles but refers to a different color.
         */
        public static final int os_btn_text_dark = 2131296286;
        public static final int os_btn_text_light = 2131296287;
        public static final int os_button_text_dark_color = 2131296335;
        public static final int os_button_text_light_color = 2131296336;
        public static final int os_dark_shadow_color = 2131296288;
        public static final int os_dialog_alert_text_color = 2131296289;
        public static final int os_dialog_background_color = 2131296290;
        public static final int os_dialog_divider_color = 2131296291;
        public static final int os_dialog_message_text_color = 2131296292;
        /**
         * Three negative dialog colors with near-identical names have distinct values:
         * os_dialog_negative_btn_color 2131296293, os_dialog_negative_btn_text_color 2131296337
         * and os_dialog_negative_text_color 2131296294.
         */
        public static final int os_dialog_negative_btn_color = 2131296293;
        public static final int os_dialog_negative_btn_text_color = 2131296337;
        public static final int os_dialog_negative_text_color = 2131296294;
        /**
         * The positive dialog colors likewise split across both runs: the alert and btn_text
         * entries are 2131296338 and 2131296339, while os_dialog_positive_text_color below is
         * 2131296295.
         */
        public static final int os_dialog_positive_btn_alert_color = 2131296338;
        public static final int os_dialog_positive_btn_text_color = 2131296339;
        public static final int os_dialog_positive_text_color = 2131296295;
        public static final int os_dialog_title_text_color = 2131296296;
        public static final int os_edit_text_bg_stroke_color = 2131296297;
        public static final int os_edit_text_color = 2131296298;
        public static final int os_edit_text_cursor = 2131296299;
        public static final int os_edit_text_cursor_error = 2131296300;
        public static final int os_edit_text_hint_color = 2131296301;
        public static final int os_foot_bar_background_color = 2131296302;
        public static final int os_foot_bar_divider_color = 2131296303;
        public static final int os_foot_bar_item_text_color = 2131296304;
        public static final int os_foot_bar_more_icon_color = 2131296305;
        public static final int os_indeterminate_dialog_text_color = 2131296306;
        public static final int os_light_shadow_color = 2131296307;
        public static final int os_list_divider_color = 2131296308;
        public static final int os_popup_background_color = 2131296309;
        public static final int os_progress_background_bar_color = 2131296310;
        public static final int os_progress_bar_color = 2131296311;
        public static final int os_progress_second_bar_color = 2131296340;
        public static final int os_ripple_dark_color = 2131296312;
        public static final int os_ripple_light_color = 2131296313;
        public static final int os_scrollbar_thumb_color = 2131296314;
        public static final int os_search_background_color = 2131296315;
        public static final int os_search_divider_color = 2131296316;
        public static final int os_search_hint_text_color = 2131296317;
        public static final int os_search_popup_background_color = 2131296318;
        public static final int os_search_text_color = 2131296319;
        public static final int os_seekbar_disable_color = 2131296320;
        public static final int os_seekbar_ripple_color = 2131296341;
        public static final int os_seekbar_thumb_color = 2131296321;
        public static final int os_seekbar_thumb_disable_color = 2131296322;
        public static final int os_slide_menu_divider_color = 2131296323;
        public static final int os_slide_menu_subtitle_text_color = 2131296324;
        /**
         * The switch background entries (2131296342 to 2131296344) and the two switch unchecked
         * entries further down (2131296325, 2131296326) are five distinct values. The unchecked
         * background and unchecked stroke each have two similarly named forms, one in each run.
         */
        public static final int os_switch_background_checked = 2131296342;
        public static final int os_switch_background_unchecked = 2131296343;
        public static final int os_switch_background_unchecked_stroke = 2131296344;
        public static final int os_switch_unchecked_background_color = 2131296325;
        public static final int os_switch_unchecked_stroke_color = 2131296326;
        public static final int os_viewpager_tab_select_title_color = 2131296327;
        public static final int os_viewpager_tab_separate_line_color = 2131296328;
        public static final int os_viewpager_tab_unselect_title_color = 2131296329;
    }

    /**
     * Animation ids, running unbroken from 2130968578 to 2130968598 in listed order.
     */
    public static final class Anim {

        public static final int fade_out = 2130968578;
        public static final int os_alert_dialog_enter_anim = 2130968579;
        public static final int os_alert_dialog_exit_anim = 2130968580;
        /**
         * The three arrow_to_point steps (2130968581 to 2130968583) are directly followed by the
         * three point_to_arrow steps (2130968584 to 2130968586); step n of either direction is
         * that direction's anim0 value plus n.
         */
        public static final int os_foot_bar_arrow_to_point_anim0 = 2130968581;
        public static final int os_foot_bar_arrow_to_point_anim1 = 2130968582;
        public static final int os_foot_bar_arrow_to_point_anim2 = 2130968583;
        public static final int os_foot_bar_point_to_arrow_anim0 = 2130968584;
        public static final int os_foot_bar_point_to_arrow_anim1 = 2130968585;
        public static final int os_foot_bar_point_to_arrow_anim2 = 2130968586;
        public static final int os_input_dialog_enter_anim = 2130968587;
        public static final int os_input_dialog_exit_anim = 2130968588;
        /**
         * The rect1 and rect2 groups each hold a base entry followed by its scalex and translatex
         * entries, three consecutive values per group (2130968590 to 2130968592 and 2130968593 to
         * 2130968595).
         */
        public static final int os_progress_indeterminate_anim = 2130968589;
        public static final int os_progress_indeterminate_horizontal_rect1 = 2130968590;
        public static final int os_progress_indeterminate_horizontal_rect1_scalex = 2130968591;
        public static final int os_progress_indeterminate_horizontal_rect1_translatex = 2130968592;
        public static final int os_progress_indeterminate_horizontal_rect2 = 2130968593;
        public static final int os_progress_indeterminate_horizontal_rect2_scalex = 2130968594;
        public static final int os_progress_indeterminate_horizontal_rect2_translatex = 2130968595;
        public static final int os_progress_indeterminate_rotation = 2130968596;
        public static final int os_trim_end_interpolator = 2130968597;
        public static final int os_trim_start_interpolator = 2130968598;
    }

    /**
     * Attribute tables: each int array is paired with the index constants whose names begin with
     * the array's name, and each index picks one element of that array. In every table shown, the
     * indices cover 0 to length minus one, each used exactly once, so reordering an array without
     * renumbering its indices would silently pair names with the wrong element.
     */
    public static final class Styleable {

        /**
         * These indices are listed by name, not by position. Sorted by position they run width 0,
         * height 1, src 2, background_shadow_color 3, background_color 4, shadow_color 5, matching
         * the six array elements in order.
         */
        public static final int FloatingOvalButton_float_image_background_color = 4;
        public static final int FloatingOvalButton_float_image_background_shadow_color = 3;
        public static final int FloatingOvalButton_float_image_height = 1;
        public static final int FloatingOvalButton_float_image_shadow_color = 5;
        public static final int FloatingOvalButton_float_image_src = 2;
        public static final int FloatingOvalButton_float_image_width = 0;
        /**
         * Six elements for indices 0 to 5. For example, FloatingOvalButton_float_image_src is 2,
         * which selects the third element, 2130771975, and
         * FloatingOvalButton_float_image_shadow_color is 5, which selects the last, 2130771978.
         */
        public static final int[] FloatingOvalButton = {2130771973,
                2130771974,
                2130771975,
                2130771976,
                2130771977,
                2130771978};
        /**
         * Two indices over a two-element array: foot_opt_menu 0 selects 2130771979 and
         * foot_init_show 1 selects 2130771980.
         */
        public static final int FootOperationBar_foot_init_show = 1;
        public static final int FootOperationBar_foot_opt_menu = 0;
        public static final int[] FootOperationBar = {2130771979, 2130771980};
        /**
         * Five indices over a five-element array, again listed out of position order. Tracing two:
         * ShadowLayout_os_shadowed is 0 and selects 2130771989, while ShadowLayout_os_shadow_color
         * is 4 and selects 2130771993.
         */
        public static final int ShadowLayout_os_shadow_angle = 2;
        public static final int ShadowLayout_os_shadow_color = 4;
        public static final int ShadowLayout_os_shadow_distance = 1;
        public static final int ShadowLayout_os_shadow_radius = 3;
        public static final int ShadowLayout_os_shadowed = 0;
        /**
         * Its values run from 2130771989 to 2130771993, following FootOperationBar's table after a
         * gap, so an index from one table must never be applied to another table's array.
         */
        public static final int[] ShadowLayout = {2130771989, 2130771990, 2130771991, 2130771992,
                2130771993};
        /**
         * Three indices over a three-element array: tabSelectTitleColor 0 selects 2130771994,
         * tabUnSelectTitleColor 1 selects 2130771995 and tabHeight 2 selects 2130771996.
         */
        public static final int ViewPagerTabs_tabHeight = 2;
        public static final int ViewPagerTabs_tabSelectTitleColor = 0;
        public static final int ViewPagerTabs_tabUnSelectTitleColor = 1;
        /**
         * The last table, whose three values follow ShadowLayout's directly. Any index used with
         * it must be 0, 1 or 2, and anything larger fails with an out-of-bounds error when the
         * array is read.
         */
        public static final int[] ViewPagerTabs = {2130771994,
                2130771995, 2130771996};
    }
}
