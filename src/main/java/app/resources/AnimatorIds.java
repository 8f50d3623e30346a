/*
 * Maps animator and motion-spec names to fixed int identifiers, held as public static final
 * constants that other code reads by name. Each value is a compile-time constant, so the Java
 * compiler copies it into every class that uses it; after a value changes here, those classes must
 * be recompiled to pick it up.
 */
package app.resources;

/**
 * Final and with no declared constructor, so it cannot be subclassed but still gets Java's
 * implicit public no-argument constructor; an instance holds nothing because every field is
 * static.
 */
public final class AnimatorIds {
    public static final int design_appbar_state_list_animator = 0x7f020000;
    public static final int design_fab_hide_motion_spec = 0x7f020001;
    public static final int design_fab_show_motion_spec = 0x7f020002;
    /**
     * Values rise with the alphabetical order of the names but skip from 0x7f020002 to 0x7f020009,
     * so no id may be derived from another by adding an offset.
     */
    public static final int linear_indeterminate_line1_head_interpolator = 0x7f020009;
    public static final int linear_indeterminate_line1_tail_interpolator = 0x7f02000a;
    public static final int linear_indeterminate_line2_head_interpolator = 0x7f02000b;
    public static final int linear_indeterminate_line2_tail_interpolator = 0x7f02000c;
    public static final int m3_btn_elevated_btn_state_list_anim = 0x7f02000d;
    public static final int m3_btn_state_list_anim = 0x7f02000e;
    public static final int m3_card_elevated_state_list_anim = 0x7f02000f;
    public static final int m3_card_state_list_anim = 0x7f020010;
    public static final int m3_chip_state_list_anim = 0x7f020011;
    public static final int m3_elevated_chip_state_list_anim = 0x7f020012;
    public static final int mtrl_btn_state_list_anim = 0x7f020013;
    public static final int mtrl_btn_unelevated_state_list_anim = 0x7f020014;
    public static final int mtrl_card_state_list_anim = 0x7f020015;
    public static final int mtrl_chip_state_list_anim = 0x7f020016;
    public static final int mtrl_extended_fab_change_size_collapse_motion_spec = 0x7f020017;
    public static final int mtrl_extended_fab_change_size_expand_motion_spec = 0x7f020018;
    public static final int mtrl_extended_fab_hide_motion_spec = 0x7f020019;
    public static final int mtrl_extended_fab_show_motion_spec = 0x7f02001a;
    public static final int mtrl_extended_fab_state_list_animator = 0x7f02001b;
    public static final int mtrl_fab_hide_motion_spec = 0x7f02001c;
    public static final int mtrl_fab_show_motion_spec = 0x7f02001d;
    public static final int mtrl_fab_transformation_sheet_collapse_spec = 0x7f02001e;
    public static final int mtrl_fab_transformation_sheet_expand_spec = 0x7f02001f;
}
