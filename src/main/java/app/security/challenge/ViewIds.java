/*
 * Holds a flat table of named int constants, one per field, with no methods and no other state.
 * Each field has a strictly larger value than the one declared before it, so all 231 values are
 * distinct and every one is a positive int well below Integer.MAX_VALUE. The fields are listed in
 * ascending character-code order of their names, so digits and uppercase letters sort ahead of an
 * underscore, which sorts ahead of lowercase letters. Callers read the values directly as
 * ViewIds.name, and nothing here is computed at run time.
 */
package app.security.challenge;

/**
 * Each field is a static final int set from a literal, which makes it a compile-time constant: the
 * Java compiler copies the value into every class that uses it, so changing a number here has no
 * effect on already compiled callers until they are recompiled as well.
 */
public final class ViewIds {
    /**
     * action0 holds the smallest value, 2131230769, and wrap_content the largest, 2131231513; that
     * span of 744 is far wider than the 230 steps between 231 fields, so the values are not
     * consecutive and do not map onto a contiguous index range without a base offset and allowance
     * for holes.
     */
    public static final int action0 = 2131230769;
    /**
     * action_bar through action_bar_title run from 2131230773 to 2131230779 with no holes, while
     * 2131230770 to 2131230772, between action0 and action_bar, belong to no field.
     */
    public static final int action_bar = 2131230773;
    public static final int action_bar_activity_content = 2131230774;
    public static final int action_bar_container = 2131230775;
    /**
     * Because no two fields share a value, any set of these constants can serve together as case
     * labels in one switch without a duplicate-label compile error.
     */
    public static final int action_bar_root = 2131230776;
    public static final int action_bar_spinner = 2131230777;
    public static final int action_bar_subtitle = 2131230778;
    public static final int action_bar_title = 2131230779;
    /**
     * 2131230780 is skipped before action_container, and 2131230784 and 2131230785 are skipped
     * before action_image, so a value cannot be predicted from its neighbours.
     */
    public static final int action_container = 2131230781;
    public static final int action_context_bar = 2131230782;
    public static final int action_divider = 2131230783;
    public static final int action_image = 2131230786;
    public static final int action_menu_divider = 2131230787;
    public static final int action_menu_presenter = 2131230788;
    public static final int action_mode_bar = 2131230789;
    public static final int action_mode_bar_stub = 2131230790;
    public static final int action_mode_close_button = 2131230791;
    /**
     * action_text sorts before actions because an underscore has a lower character code than the
     * letter s; their values, 2131230794 and 2131230795, keep the same order.
     */
    public static final int action_text = 2131230794;
    public static final int actions = 2131230795;
    public static final int activity_chooser_view_content = 2131230796;
    /**
     * add precedes addWhitelist because a name that is a prefix of another sorts first; the pair
     * sits on consecutive values 2131230797 and 2131230798.
     */
    public static final int add = 2131230797;
    public static final int addWhitelist = 2131230798;
    public static final int adjust_height = 2131230799;
    public static final int adjust_width = 2131230800;
    public static final int alertTitle = 2131230806;
    public static final int android_pay = 2131230811;
    public static final int android_pay_dark = 2131230812;
    public static final int android_pay_light = 2131230813;
    public static final int android_pay_light_with_border = 2131230814;
    public static final int async = 2131230822;
    public static final int auto = 2131230823;
    public static final int blocking = 2131230838;
    public static final int book_now = 2131230839;
    public static final int bottom = 2131230840;
    public static final int button = 2131230854;
    public static final int buttonPanel = 2131230855;
    /**
     * buyButton comes before buy_now since uppercase B sorts below an underscore, and their values
     * 2131230856 and 2131230857 follow suit.
     */
    public static final int buyButton = 2131230856;
    public static final int buy_now = 2131230857;
    public static final int buy_with = 2131230858;
    public static final int buy_with_google = 2131230859;
    public static final int cancel = 2131230861;
    public static final int cancel_action = 2131230862;
    public static final int center = 2131230874;
    /**
     * challengeDataLayout, 2131230881, sorts ahead of challengeLayout, 2131230882, because D comes
     * before L.
     */
    public static final int challengeDataLayout = 2131230881;
    public static final int challengeLayout = 2131230882;
    public static final int checkbox = 2131230884;
    public static final int checkoutLayout = 2131230886;
    public static final int checkoutView = 2131230887;
    public static final int chronometer = 2131230894;
    public static final int classic = 2131230899;
    /**
     * From classic, 2131230899, to container, 2131230925, the 25 values in between belong to no
     * field.
     */
    public static final int container = 2131230925;
    /**
     * content, contentPanel and content_submit_buttons take 2131230926 to 2131230928 in that
     * order, showing uppercase P sorting before an underscore.
     */
    public static final int content = 2131230926;
    public static final int contentPanel = 2131230927;
    public static final int content_submit_buttons = 2131230928;
    public static final int coordinator = 2131230932;
    public static final int coordinatorLayout = 2131230933;
    public static final int custom = 2131230941;
    public static final int customPanel = 2131230942;
    public static final int dark = 2131230945;
    public static final int decor_content_parent = 2131230950;
    public static final int default_activity_button = 2131230951;
    public static final int design_bottom_sheet = 2131230954;
    public static final int design_menu_item_action_area = 2131230955;
    public static final int design_menu_item_action_area_stub = 2131230956;
    public static final int design_menu_item_text = 2131230957;
    public static final int design_navigation_view = 2131230958;
    public static final int donate_with = 2131230968;
    public static final int donate_with_google = 2131230969;
    public static final int ds_logo = 2131230981;
    public static final int edit_query = 2131230989;
    public static final int end = 2131230998;
    public static final int end_padder = 2131231000;
    /**
     * expand_activities_button sorts before expandableInfoLabel because an underscore is lower
     * than the letter a; their values 2131231008 and 2131231010 follow that order.
     */
    public static final int expand_activities_button = 2131231008;
    public static final int expandableInfoLabel = 2131231010;
    public static final int expandableInfoText = 2131231011;
    public static final int expanded_menu = 2131231012;
    public static final int fill = 2131231017;
    public static final int filled = 2131231020;
    public static final int fixed = 2131231029;
    public static final int forever = 2131231032;
    public static final int ghost_view = 2131231039;
    public static final int gone = 2131231042;
    public static final int google_wallet_classic = 2131231044;
    public static final int google_wallet_grayscale = 2131231045;
    public static final int google_wallet_monochrome = 2131231046;
    public static final int grayscale = 2131231050;
    public static final int group_divider = 2131231051;
    public static final int holo_dark = 2131231064;
    public static final int holo_light = 2131231065;
    public static final int home = 2131231066;
    public static final int htmlWebView = 2131231070;
    public static final int hybrid = 2131231071;
    public static final int icon = 2131231075;
    public static final int icon_group = 2131231076;
    public static final int icon_only = 2131231077;
    public static final int image = 2131231081;
    public static final int include = 2131231088;
    public static final int info = 2131231090;
    public static final int infoHeader = 2131231091;
    public static final int infoLabel = 2131231092;
    public static final int infoText = 2131231093;
    public static final int infoTextLayout = 2131231094;
    public static final int invisible = 2131231096;
    public static final int issuerImage = 2131231098;
    public static final int italic = 2131231099;
    public static final int item_touch_helper_previous_elevation = 2131231100;
    public static final int labeled = 2131231105;
    public static final int left = 2131231109;
    public static final int light = 2131231112;
    /**
     * line1 and line3 sit on adjacent values 2131231113 and 2131231114 and no line2 field exists,
     * so the digits in these names do not track the numbers.
     */
    public static final int line1 = 2131231113;
    public static final int line3 = 2131231114;
    /**
     * linearLayout comes after line3 because the digit 3 sorts below the letter a.
     */
    public static final int linearLayout = 2131231116;
    /**
     * listMode precedes list_item since uppercase M is below an underscore; their values are
     * 2131231117 and 2131231119, with 2131231118 unused.
     */
    public static final int listMode = 2131231117;
    public static final int list_item = 2131231119;
    public static final int logo_only = 2131231130;
    public static final int masked = 2131231134;
    public static final int match_parent = 2131231136;
    public static final int media_actions = 2131231158;
    public static final int message = 2131231160;
    public static final int mini = 2131231163;
    public static final int monochrome = 2131231166;
    public static final int mtrl_child_content_container = 2131231184;
    public static final int mtrl_internal_children_alpha_tag = 2131231185;
    public static final int multiply = 2131231197;
    public static final int navigation_header_container = 2131231205;
    public static final int none = 2131231215;
    public static final int normal = 2131231216;
    public static final int notification_background = 2131231218;
    public static final int notification_main_column = 2131231219;
    public static final int notification_main_column_container = 2131231220;
    public static final int outline = 2131231235;
    public static final int packed = 2131231239;
    public static final int parallax = 2131231241;
    public static final int parent = 2131231242;
    /**
     * parentPanel, 2131231243, sorts before parent_matrix, 2131231245, by the same
     * uppercase-before-underscore rule, and 2131231244 is left unused between them.
     */
    public static final int parentPanel = 2131231243;
    public static final int parent_matrix = 2131231245;
    public static final int percent = 2131231268;
    public static final int pin = 2131231270;
    public static final int production = 2131231275;
    public static final int progressBar = 2131231276;
    public static final int progress_circular = 2131231278;
    public static final int progress_horizontal = 2131231279;
    public static final int psImage = 2131231282;
    public static final int radio = 2131231286;
    public static final int relativeLayout = 2131231289;
    public static final int resend = 2131231290;
    public static final int right = 2131231295;
    public static final int right_icon = 2131231297;
    public static final int right_side = 2131231298;
    public static final int sandbox = 2131231311;
    public static final int satellite = 2131231312;
    public static final int save_non_transition_alpha = 2131231313;
    public static final int screen = 2131231317;
    /**
     * From scrollIndicatorDown at 2131231319 to selectionDetails at 2131231336, 18 fields take 18
     * consecutive values, the longest unbroken run in the table.
     */
    public static final int scrollIndicatorDown = 2131231319;
    public static final int scrollIndicatorUp = 2131231320;
    public static final int scrollView = 2131231321;
    public static final int scrollable = 2131231322;
    public static final int sdkToolbarView = 2131231323;
    public static final int search_badge = 2131231324;
    public static final int search_bar = 2131231325;
    public static final int search_button = 2131231326;
    public static final int search_close_btn = 2131231327;
    public static final int search_edit_frame = 2131231328;
    public static final int search_go_btn = 2131231329;
    public static final int search_mag_icon = 2131231330;
    public static final int search_plate = 2131231331;
    public static final int search_src_text = 2131231332;
    public static final int search_voice_btn = 2131231333;
    /**
     * select_dialog_listview sorts before selected because an underscore is lower than the letter
     * e.
     */
    public static final int select_dialog_listview = 2131231334;
    public static final int selected = 2131231335;
    public static final int selectionDetails = 2131231336;
    public static final int shortcut = 2131231343;
    public static final int slide = 2131231350;
    public static final int snackbar_action = 2131231352;
    public static final int snackbar_text = 2131231353;
    public static final int spacer = 2131231358;
    public static final int split_action_bar = 2131231362;
    public static final int spread = 2131231363;
    public static final int spread_inside = 2131231364;
    /**
     * src_atop, src_in, src_over, standard and start fill 2131231367 to 2131231371 without a gap.
     */
    public static final int src_atop = 2131231367;
    public static final int src_in = 2131231368;
    public static final int src_over = 2131231369;
    public static final int standard = 2131231370;
    public static final int start = 2131231371;
    public static final int status_bar_latest_event_content = 2131231380;
    public static final int stretch = 2131231388;
    public static final int strict_sandbox = 2131231389;
    public static final int submenuarrow = 2131231390;
    public static final int submit = 2131231391;
    public static final int submit_area = 2131231392;
    public static final int tabMode = 2131231394;
    public static final int tag_transition_group = 2131231404;
    /**
     * tag_unhandled_key_event_manager, 2131231405, comes before tag_unhandled_key_listeners,
     * 2131231406, on their first differing letter, e against l.
     */
    public static final int tag_unhandled_key_event_manager = 2131231405;
    public static final int tag_unhandled_key_listeners = 2131231406;
    public static final int terrain = 2131231408;
    public static final int test = 2131231409;
    public static final int text = 2131231414;
    /**
     * text2 and the two textSpacer names sort before textinput_counter because a digit and
     * uppercase S both fall below lowercase i, matching values 2131231415, 2131231417, 2131231418
     * and 2131231427.
     */
    public static final int text2 = 2131231415;
    public static final int textSpacerNoButtons = 2131231417;
    public static final int textSpacerNoTitle = 2131231418;
    public static final int textinput_counter = 2131231427;
    public static final int textinput_error = 2131231428;
    public static final int textinput_helper_text = 2131231429;
    public static final int time = 2131231433;
    /**
     * title, titleDividerNoCustom and title_template take 2131231434 to 2131231436, with uppercase
     * D sorting before an underscore.
     */
    public static final int title = 2131231434;
    public static final int titleDividerNoCustom = 2131231435;
    public static final int title_template = 2131231436;
    public static final int toolbar_constraint_layout = 2131231438;
    public static final int toolbar_layout = 2131231439;
    public static final int toolbar_title = 2131231440;
    public static final int top = 2131231441;
    public static final int topPanel = 2131231442;
    public static final int touch_outside = 2131231448;
    /**
     * transition_current_scene through transition_transform occupy 2131231451 to 2131231455
     * without a gap.
     */
    public static final int transition_current_scene = 2131231451;
    public static final int transition_layout_save = 2131231452;
    public static final int transition_position = 2131231453;
    public static final int transition_scene_layoutid_cache = 2131231454;
    public static final int transition_transform = 2131231455;
    /**
     * The widest hole lies between transition_transform, 2131231455, and uniform, 2131231485: the
     * 29 values 2131231456 to 2131231484 belong to no field.
     */
    public static final int uniform = 2131231485;
    public static final int unlabeled = 2131231487;
    public static final int up = 2131231488;
    public static final int view_offset_helper = 2131231494;
    public static final int visible = 2131231500;
    public static final int warningImage = 2131231502;
    public static final int white_box = 2131231505;
    /**
     * whyInfoLabel, whyInfoLayout and whyInfoText follow white_box because i sorts before y, and
     * their values 2131231506 to 2131231508 continue directly from 2131231505.
     */
    public static final int whyInfoLabel = 2131231506;
    public static final int whyInfoLayout = 2131231507;
    public static final int whyInfoText = 2131231508;
    public static final int wide = 2131231509;
    public static final int wrap = 2131231512;
    /**
     * wrap_content closes the table at 2131231513, so keeping values ascending with position means
     * any entry placed after it takes a larger value.
     */
    public static final int wrap_content = 2131231513;
}
