/*
 * Maps drawable names to fixed int identifiers through public static final constants, one per
 * name, all sharing the upper bits 0x7f07. Callers pass a constant wherever an int id is expected;
 * nothing here checks that the id refers to anything. Because each field is a compile-time
 * constant, javac inlines its value into referencing classes, so editing a value here needs those
 * classes rebuilt too. Values are distinct and rise in declaration order, which also follows the
 * alphabetical order of the names.
 */
package app.resources;

/**
 * Final with no declared constructor: it cannot be extended, yet Java supplies a public
 * no-argument constructor, and an instance carries no state since every field is static.
 */
public final class DrawableIds {
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
    public static final int abc_action_bar_item_background_material = 0x7f070007;
    public static final int abc_btn_borderless_material = 0x7f070008;
    public static final int abc_btn_check_material = 0x7f070009;
    public static final int abc_btn_check_material_anim = 0x7f07000a;
    /**
     * The numeric suffix in the name is not the distance between values:
     * abc_btn_check_to_on_mtrl_000 is 0x7f07000b and the _015 entry is 0x7f07000c, a difference of
     * 1, not 15.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
    public static final int abc_btn_colored_material = 0x7f07000d;
    public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
    public static final int abc_btn_radio_material = 0x7f07000f;
    public static final int abc_btn_radio_material_anim = 0x7f070010;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
    public static final int abc_cab_background_internal_bg = 0x7f070015;
    public static final int abc_cab_background_top_material = 0x7f070016;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
    public static final int abc_control_background_material = 0x7f070018;
    public static final int abc_dialog_material_background = 0x7f070019;
    public static final int abc_edit_text_material = 0x7f07001a;
    public static final int abc_ic_ab_back_material = 0x7f07001b;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
    public static final int abc_ic_clear_material = 0x7f07001d;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
    public static final int abc_ic_go_search_api_material = 0x7f07001f;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
    public static final int abc_ic_menu_overflow_material = 0x7f070022;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
    public static final int abc_ic_search_api_material = 0x7f070026;
    public static final int abc_ic_voice_search_api_material = 0x7f070027;
    public static final int abc_item_background_holo_dark = 0x7f070028;
    public static final int abc_item_background_holo_light = 0x7f070029;
    public static final int abc_list_divider_material = 0x7f07002a;
    public static final int abc_list_divider_mtrl_alpha = 0x7f07002b;
    public static final int abc_list_focused_holo = 0x7f07002c;
    public static final int abc_list_longpressed_holo = 0x7f07002d;
    public static final int abc_list_pressed_holo_dark = 0x7f07002e;
    public static final int abc_list_pressed_holo_light = 0x7f07002f;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070030;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f070031;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070032;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070033;
    public static final int abc_list_selector_holo_dark = 0x7f070034;
    public static final int abc_list_selector_holo_light = 0x7f070035;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070036;
    public static final int abc_popup_background_mtrl_mult = 0x7f070037;
    public static final int abc_ratingbar_indicator_material = 0x7f070038;
    public static final int abc_ratingbar_material = 0x7f070039;
    public static final int abc_ratingbar_small_material = 0x7f07003a;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003b;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003c;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003d;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003e;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003f;
    public static final int abc_seekbar_thumb_material = 0x7f070040;
    public static final int abc_seekbar_tick_mark_material = 0x7f070041;
    public static final int abc_seekbar_track_material = 0x7f070042;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070043;
    public static final int abc_spinner_textfield_background_material = 0x7f070044;
    /**
     * The values 0x7f070045 and 0x7f070046 between the previous field and this one belong to no
     * field here, so code that walks a numeric range of ids meets values with no name in this
     * class.
     */
    public static final int abc_switch_thumb_material = 0x7f070047;
    public static final int abc_switch_track_mtrl_alpha = 0x7f070048;
    public static final int abc_tab_indicator_material = 0x7f070049;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004a;
    public static final int abc_text_cursor_material = 0x7f07004b;
    /**
     * Another hole: 0x7f07004c through 0x7f07004e, three values, have no field between
     * abc_text_cursor_material and this one.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f07004f;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070050;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070051;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070052;
    public static final int abc_textfield_search_material = 0x7f070053;
    public static final int abc_vector_test = 0x7f070054;
    /**
     * From 0x7f070054 the sequence jumps to 0x7f07005b, leaving six values unnamed; adjacency in
     * the source never means adjacency in value.
     */
    public static final int avd_hide_password = 0x7f07005b;
    public static final int avd_show_password = 0x7f07005c;
    /**
     * Skips 0x7f07005d through 0x7f070061, five values, before the checkbox entries, which then
     * run without gaps up to 0x7f070069.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f070062;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070063;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f070064;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070065;
    public static final int btn_radio_off_mtrl = 0x7f070066;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070067;
    public static final int btn_radio_on_mtrl = 0x7f070068;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070069;
    /**
     * The largest hole in the first half: 0x7f07006a through 0x7f07009f, 54 values, lie between
     * btn_radio_on_to_off_mtrl_animation and this field.
     */
    public static final int design_fab_background = 0x7f0700a0;
    public static final int design_ic_visibility = 0x7f0700a1;
    public static final int design_ic_visibility_off = 0x7f0700a2;
    public static final int design_password_eye = 0x7f0700a3;
    public static final int design_snackbar_background = 0x7f0700a4;
    /**
     * After design_snackbar_background at 0x7f0700a4 the next value is 0x7f0700bc, so 23 values
     * are absent here.
     */
    public static final int ic_clock_black_24dp = 0x7f0700bc;
    /**
     * Steps from 0x7f0700bc to 0x7f0700c3, leaving six values unnamed; the following ic_m3 and
     * ic_mtrl entries then run contiguously to 0x7f0700ca.
     */
    public static final int ic_keyboard_black_24dp = 0x7f0700c3;
    public static final int ic_m3_chip_check = 0x7f0700c4;
    public static final int ic_m3_chip_checked_circle = 0x7f0700c5;
    public static final int ic_m3_chip_close = 0x7f0700c6;
    public static final int ic_mtrl_checked_circle = 0x7f0700c7;
    public static final int ic_mtrl_chip_checked_black = 0x7f0700c8;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0700c9;
    public static final int ic_mtrl_chip_close_circle = 0x7f0700ca;
    /**
     * Jumps from 0x7f0700ca to 0x7f0700e5; the 26 values 0x7f0700cb through 0x7f0700e4 are not
     * used by any field.
     */
    public static final int m3_appbar_background = 0x7f0700e5;
    public static final int m3_popupmenu_background_overlay = 0x7f0700e6;
    public static final int m3_radiobutton_ripple = 0x7f0700e7;
    public static final int m3_selection_control_ripple = 0x7f0700e8;
    public static final int m3_tabs_background = 0x7f0700e9;
    public static final int m3_tabs_line_indicator = 0x7f0700ea;
    public static final int m3_tabs_rounded_line_indicator = 0x7f0700eb;
    public static final int m3_tabs_transparent_background = 0x7f0700ec;
    /**
     * Skips 0x7f0700ed through 0x7f0700f1, five values, after m3_tabs_transparent_background.
     */
    public static final int material_cursor_drawable = 0x7f0700f2;
    public static final int material_ic_calendar_black_24dp = 0x7f0700f3;
    public static final int material_ic_clear_black_24dp = 0x7f0700f4;
    public static final int material_ic_edit_black_24dp = 0x7f0700f5;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0700f6;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0700f7;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0700f8;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0700f9;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0700fa;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0700fb;
    /**
     * Only 0x7f0700fc is missing between material_ic_menu_arrow_up_black_24dp and this field.
     */
    public static final int mtrl_dialog_background = 0x7f0700fd;
    public static final int mtrl_dropdown_arrow = 0x7f0700fe;
    public static final int mtrl_ic_arrow_drop_down = 0x7f0700ff;
    /**
     * The run carries across a byte boundary without a break: 0x7f0700ff plus 1 is 0x7f070100, so
     * mtrl_ic_arrow_drop_down and this field are consecutive values even though their low bytes
     * differ sharply.
     */
    public static final int mtrl_ic_arrow_drop_up = 0x7f070100;
    public static final int mtrl_ic_cancel = 0x7f070101;
    public static final int mtrl_ic_error = 0x7f070102;
    public static final int mtrl_navigation_bar_item_background = 0x7f070103;
    public static final int mtrl_popupmenu_background = 0x7f070104;
    public static final int mtrl_popupmenu_background_overlay = 0x7f070105;
    public static final int mtrl_tabs_default_indicator = 0x7f070106;
    public static final int navigation_empty_icon = 0x7f070107;
    public static final int notification_action_background = 0x7f070108;
    public static final int notification_bg = 0x7f070109;
    public static final int notification_bg_low = 0x7f07010a;
    public static final int notification_bg_low_normal = 0x7f07010b;
    public static final int notification_bg_low_pressed = 0x7f07010c;
    public static final int notification_bg_normal = 0x7f07010d;
    public static final int notification_bg_normal_pressed = 0x7f07010e;
    public static final int notification_icon_background = 0x7f07010f;
    public static final int notification_template_icon_bg = 0x7f070110;
    public static final int notification_template_icon_low_bg = 0x7f070111;
    public static final int notification_tile_bg = 0x7f070112;
    public static final int notify_panel_notification_icon_bg = 0x7f070113;
    /**
     * Jumps from notify_panel_notification_icon_bg at 0x7f070113 to 0x7f070138, so the 36 values
     * 0x7f070114 through 0x7f070137 have no field.
     */
    public static final int test_custom_background = 0x7f070138;
    /**
     * Leaves 0x7f070139 and 0x7f07013a unnamed between test_custom_background and this field.
     */
    public static final int tooltip_frame_dark = 0x7f07013b;
    /**
     * The largest value in the class; as with every value here, the top byte 0x7f is below 0x80,
     * so the int is positive, and signed comparison or sorting keeps the same order as
     * declaration.
     */
    public static final int tooltip_frame_light = 0x7f07013c;
}
