/*
 * Names a second, separate set of int constants, read by other code through the class name. Values
 * rise strictly in declaration order and each one is unique. The range, 2131230739 to 2131231409,
 * lies entirely above the other constant class in this package, so any number traces back to one
 * name in one class. Names are ordered as plain strings, not by any number they end in, which
 * matters for the numbered group below. The values are compile-time constants copied into callers,
 * so edits take effect only after those callers are recompiled.
 */
package com.melvonor.gouvinb.calendarview;

/**
 * Final and without methods; the default constructor exists, but an instance would hold no state
 * of its own.
 */
public final class IdResources {
    public static final int accessibility_action_clickable_span = 2131230739;
    /**
     * The 32 numbered constants from here on, suffixes 0 through 31, are sorted as strings, so 10
     * to 19 come before 2. Their values follow that order, not the suffix: _2 is 2131230752 while
     * _10 is 2131230742. Computing 2131230740 plus the suffix gives the wrong constant for every
     * suffix above 1, so any mapping from numbers to fields has to name each field explicitly.
     */
    public static final int accessibility_custom_action_0 = 2131230740;
    public static final int accessibility_custom_action_1 = 2131230741;
    public static final int accessibility_custom_action_10 = 2131230742;
    public static final int accessibility_custom_action_11 = 2131230743;
    public static final int accessibility_custom_action_12 = 2131230744;
    public static final int accessibility_custom_action_13 = 2131230745;
    public static final int accessibility_custom_action_14 = 2131230746;
    public static final int accessibility_custom_action_15 = 2131230747;
    public static final int accessibility_custom_action_16 = 2131230748;
    public static final int accessibility_custom_action_17 = 2131230749;
    public static final int accessibility_custom_action_18 = 2131230750;
    public static final int accessibility_custom_action_19 = 2131230751;
    public static final int accessibility_custom_action_2 = 2131230752;
    public static final int accessibility_custom_action_20 = 2131230753;
    public static final int accessibility_custom_action_21 = 2131230754;
    public static final int accessibility_custom_action_22 = 2131230755;
    public static final int accessibility_custom_action_23 = 2131230756;
    public static final int accessibility_custom_action_24 = 2131230757;
    public static final int accessibility_custom_action_25 = 2131230758;
    public static final int accessibility_custom_action_26 = 2131230759;
    public static final int accessibility_custom_action_27 = 2131230760;
    public static final int accessibility_custom_action_28 = 2131230761;
    public static final int accessibility_custom_action_29 = 2131230762;
    public static final int accessibility_custom_action_3 = 2131230763;
    public static final int accessibility_custom_action_30 = 2131230764;
    public static final int accessibility_custom_action_31 = 2131230765;
    public static final int accessibility_custom_action_4 = 2131230766;
    public static final int accessibility_custom_action_5 = 2131230767;
    public static final int accessibility_custom_action_6 = 2131230768;
    public static final int accessibility_custom_action_7 = 2131230769;
    public static final int accessibility_custom_action_8 = 2131230770;
    public static final int accessibility_custom_action_9 = 2131230771;
    /**
     * After _9 at 2131230771 the values skip two numbers, so action_bar starts at 2131230774. Gaps
     * like this recur throughout, for example from 2131230780 to 2131230782 before
     * action_container.
     */
    public static final int action_bar = 2131230774;
    public static final int action_bar_activity_content = 2131230775;
    public static final int action_bar_container = 2131230776;
    public static final int action_bar_root = 2131230777;
    public static final int action_bar_spinner = 2131230778;
    public static final int action_bar_subtitle = 2131230779;
    public static final int action_bar_title = 2131230780;
    public static final int action_container = 2131230782;
    public static final int action_context_bar = 2131230783;
    public static final int action_divider = 2131230785;
    public static final int action_image = 2131230786;
    public static final int action_menu_divider = 2131230787;
    public static final int action_menu_presenter = 2131230788;
    public static final int action_mode_bar = 2131230789;
    public static final int action_mode_bar_stub = 2131230790;
    public static final int action_mode_close_button = 2131230791;
    public static final int action_text = 2131230797;
    public static final int actions = 2131230798;
    public static final int activity_chooser_view_content = 2131230799;
    public static final int add = 2131230800;
    public static final int alertTitle = 2131230805;
    public static final int async = 2131230811;
    public static final int blocking = 2131230822;
    public static final int buttonPanel = 2131230833;
    public static final int calendar_grid = 2131230835;
    public static final int checkbox = 2131230846;
    public static final int checked = 2131230847;
    public static final int chronometer = 2131230850;
    public static final int content = 2131230877;
    public static final int contentPanel = 2131230878;
    public static final int custom = 2131230886;
    public static final int customPanel = 2131230887;
    public static final int day_view_adapter_class = 2131230900;
    public static final int decor_content_parent = 2131230901;
    public static final int default_activity_button = 2131230902;
    public static final int dialog_button = 2131230920;
    public static final int edit_query = 2131230947;
    public static final int expand_activities_button = 2131230954;
    public static final int expanded_menu = 2131230956;
    public static final int forever = 2131230976;
    public static final int group_divider = 2131230983;
    public static final int home = 2131230989;
    public static final int icon = 2131230994;
    public static final int icon_group = 2131230997;
    public static final int image = 2131231004;
    public static final int info = 2131231010;
    public static final int italic = 2131231017;
    public static final int item_touch_helper_previous_elevation = 2131231018;
    /**
     * line1 and line3 have adjacent values, 2131231031 and 2131231032, with no constant between
     * them in this class.
     */
    public static final int line1 = 2131231031;
    public static final int line3 = 2131231032;
    public static final int listMode = 2131231040;
    public static final int list_item = 2131231044;
    public static final int message = 2131231126;
    public static final int multiply = 2131231156;
    public static final int none = 2131231191;
    public static final int normal = 2131231192;
    public static final int notification_background = 2131231193;
    public static final int notification_main_column = 2131231200;
    public static final int notification_main_column_container = 2131231201;
    public static final int off = 2131231203;
    public static final int on = 2131231204;
    public static final int parentPanel = 2131231212;
    public static final int progress_circular = 2131231229;
    public static final int progress_horizontal = 2131231230;
    public static final int radio = 2131231234;
    public static final int right_icon = 2131231242;
    public static final int right_side = 2131231243;
    public static final int screen = 2131231254;
    public static final int scrollIndicatorDown = 2131231256;
    public static final int scrollIndicatorUp = 2131231257;
    public static final int scrollView = 2131231258;
    /**
     * The nine search_ constants from search_badge to search_src_text are consecutive, 2131231260
     * through 2131231268. search_voice_btn then skips to 2131231270.
     */
    public static final int search_badge = 2131231260;
    public static final int search_bar = 2131231261;
    public static final int search_button = 2131231262;
    public static final int search_close_btn = 2131231263;
    public static final int search_edit_frame = 2131231264;
    public static final int search_go_btn = 2131231265;
    public static final int search_mag_icon = 2131231266;
    public static final int search_plate = 2131231267;
    public static final int search_src_text = 2131231268;
    public static final int search_voice_btn = 2131231270;
    public static final int select_dialog_listview = 2131231273;
    public static final int shortcut = 2131231276;
    public static final int spacer = 2131231290;
    public static final int split_action_bar = 2131231292;
    /**
     * src_atop, src_in and src_over take three consecutive values, 2131231295 to 2131231297.
     */
    public static final int src_atop = 2131231295;
    public static final int src_in = 2131231296;
    public static final int src_over = 2131231297;
    public static final int submenuarrow = 2131231304;
    public static final int submit_area = 2131231305;
    public static final int tabMode = 2131231316;
    /**
     * The eight tag_ constants run consecutively from 2131231318 to 2131231325.
     */
    public static final int tag_accessibility_actions = 2131231318;
    public static final int tag_accessibility_clickable_spans = 2131231319;
    public static final int tag_accessibility_heading = 2131231320;
    public static final int tag_accessibility_pane_title = 2131231321;
    public static final int tag_screen_reader_focusable = 2131231322;
    public static final int tag_transition_group = 2131231323;
    public static final int tag_unhandled_key_event_manager = 2131231324;
    public static final int tag_unhandled_key_listeners = 2131231325;
    public static final int text = 2131231332;
    public static final int text2 = 2131231333;
    public static final int textSpacerNoButtons = 2131231335;
    public static final int textSpacerNoTitle = 2131231336;
    public static final int time = 2131231348;
    public static final int title = 2131231353;
    public static final int titleDividerNoCustom = 2131231354;
    public static final int title_template = 2131231369;
    public static final int topPanel = 2131231374;
    public static final int unchecked = 2131231391;
    public static final int uniform = 2131231392;
    public static final int up = 2131231394;
    /**
     * wrap_content closes the table at 2131231409, the largest value in this class.
     */
    public static final int wrap_content = 2131231409;
}
