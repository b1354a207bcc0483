/*
 * Holds named int constants for drawables, grouped by name prefix and listed in ascending value
 * order. Each field is a public static int that is not final and is set when the class loads, so
 * readers get whatever value is current, and any assignment changes it for every later reader. The
 * class is abstract and declares no methods, so it offers nothing but its static fields. Values
 * are not contiguous: gaps separate the groups and also appear inside some of them.
 */
package unnamed;

public abstract class DrawableIds {

    /**
     * The abc prefix group is the longest run. Values climb by one per field from 2131165820 up to
     * 2131165882, so a field's value is 2131165820 plus its zero-based position in that run; for
     * example, abc_btn_borderless_material, at position 2, is 2131165822.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 2131165820;
    public static int abc_action_bar_item_background_material = 2131165821;
    public static int abc_btn_borderless_material = 2131165822;
    public static int abc_btn_check_material = 2131165823;
    public static int abc_btn_check_material_anim = 2131165824;
    public static int abc_btn_check_to_on_mtrl_000 = 2131165825;
    public static int abc_btn_check_to_on_mtrl_015 = 2131165826;
    public static int abc_btn_colored_material = 2131165827;
    public static int abc_btn_default_mtrl_shape = 2131165828;
    public static int abc_btn_radio_material = 2131165829;
    public static int abc_btn_radio_material_anim = 2131165830;
    public static int abc_btn_radio_to_on_mtrl_000 = 2131165831;
    public static int abc_btn_radio_to_on_mtrl_015 = 2131165832;
    public static int abc_btn_switch_to_on_mtrl_00001 = 2131165833;
    public static int abc_btn_switch_to_on_mtrl_00012 = 2131165834;
    public static int abc_cab_background_internal_bg = 2131165835;
    public static int abc_cab_background_top_material = 2131165836;
    public static int abc_cab_background_top_mtrl_alpha = 2131165837;
    public static int abc_control_background_material = 2131165838;
    public static int abc_dialog_material_background = 2131165839;
    public static int abc_edit_text_material = 2131165840;
    public static int abc_ic_ab_back_material = 2131165841;
    public static int abc_ic_arrow_drop_right_black_24dp = 2131165842;
    public static int abc_ic_clear_material = 2131165843;
    public static int abc_ic_commit_search_api_mtrl_alpha = 2131165844;
    public static int abc_ic_go_search_api_material = 2131165845;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 2131165846;
    public static int abc_ic_menu_cut_mtrl_alpha = 2131165847;
    public static int abc_ic_menu_overflow_material = 2131165848;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 2131165849;
    public static int abc_ic_menu_selectall_mtrl_alpha = 2131165850;
    public static int abc_ic_menu_share_mtrl_alpha = 2131165851;
    public static int abc_ic_search_api_material = 2131165852;
    public static int abc_ic_voice_search_api_material = 2131165853;
    public static int abc_item_background_holo_dark = 2131165854;
    public static int abc_item_background_holo_light = 2131165855;
    public static int abc_list_divider_material = 2131165856;
    public static int abc_list_divider_mtrl_alpha = 2131165857;
    public static int abc_list_focused_holo = 2131165858;
    public static int abc_list_longpressed_holo = 2131165859;
    public static int abc_list_pressed_holo_dark = 2131165860;
    public static int abc_list_pressed_holo_light = 2131165861;
    public static int abc_list_selector_background_transition_holo_dark = 2131165862;
    public static int abc_list_selector_background_transition_holo_light = 2131165863;
    public static int abc_list_selector_disabled_holo_dark = 2131165864;
    public static int abc_list_selector_disabled_holo_light = 2131165865;
    public static int abc_list_selector_holo_dark = 2131165866;
    public static int abc_list_selector_holo_light = 2131165867;
    public static int abc_menu_hardkey_panel_mtrl_mult = 2131165868;
    public static int abc_popup_background_mtrl_mult = 2131165869;
    public static int abc_ratingbar_indicator_material = 2131165870;
    public static int abc_ratingbar_material = 2131165871;
    public static int abc_ratingbar_small_material = 2131165872;
    public static int abc_scrubber_control_off_mtrl_alpha = 2131165873;
    public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131165874;
    public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131165875;
    public static int abc_scrubber_primary_mtrl_alpha = 2131165876;
    public static int abc_scrubber_track_mtrl_alpha = 2131165877;
    public static int abc_seekbar_thumb_material = 2131165878;
    public static int abc_seekbar_tick_mark_material = 2131165879;
    public static int abc_seekbar_track_material = 2131165880;
    public static int abc_spinner_mtrl_am_alpha = 2131165881;
    public static int abc_spinner_textfield_background_material = 2131165882;
    /**
     * The sequence resumes at 2131165885, so no field in this class holds 2131165883 or
     * 2131165884.
     */
    public static int abc_switch_thumb_material = 2131165885;
    public static int abc_switch_track_mtrl_alpha = 2131165886;
    public static int abc_tab_indicator_material = 2131165887;
    public static int abc_tab_indicator_mtrl_alpha = 2131165888;
    public static int abc_text_cursor_material = 2131165889;
    /**
     * Another gap: after 2131165889 the next value is 2131165893, which leaves three values with
     * no field here.
     */
    public static int abc_textfield_activated_mtrl_alpha = 2131165893;
    public static int abc_textfield_default_mtrl_alpha = 2131165894;
    public static int abc_textfield_search_activated_mtrl_alpha = 2131165895;
    public static int abc_textfield_search_default_mtrl_alpha = 2131165896;
    public static int abc_textfield_search_material = 2131165897;
    /**
     * This is the last abc value; the next group starts at 2131165911, twelve values further on.
     */
    public static int abc_vector_test = 2131165898;

    /**
     * The btn group has eight consecutive values from 2131165911 to 2131165918, covering checkbox
     * and radio states together with the animations between them.
     */
    public static int btn_checkbox_checked_mtrl = 2131165911;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165912;
    public static int btn_checkbox_unchecked_mtrl = 2131165913;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165914;
    public static int btn_radio_off_mtrl = 2131165915;
    public static int btn_radio_off_to_on_mtrl_animation = 2131165916;
    public static int btn_radio_on_mtrl = 2131165917;
    public static int btn_radio_on_to_off_mtrl_animation = 2131165918;

    /**
     * The com_facebook group has seven consecutive values, 2131165919 through 2131165925, then
     * jumps to 2131165929 for its last two fields.
     */
    public static int com_facebook_auth_dialog_background = 2131165919;
    public static int com_facebook_auth_dialog_cancel_background = 2131165920;
    public static int com_facebook_auth_dialog_header_background = 2131165921;
    public static int com_facebook_button_background = 2131165922;
    public static int com_facebook_button_icon = 2131165923;
    public static int com_facebook_button_like_background = 2131165924;
    public static int com_facebook_button_like_icon_selected = 2131165925;
    public static int com_facebook_close = 2131165929;
    public static int com_facebook_favicon_blue = 2131165930;

    /**
     * The notification group starts at 2131166129 and climbs by one to 2131166135, then skips to
     * 2131166138 and 2131166140 before continuing by one to 2131166143.
     */
    public static int notification_action_background = 2131166129;
    public static int notification_bg = 2131166130;
    public static int notification_bg_low = 2131166131;
    public static int notification_bg_low_normal = 2131166132;
    public static int notification_bg_low_pressed = 2131166133;
    public static int notification_bg_normal = 2131166134;
    public static int notification_bg_normal_pressed = 2131166135;
    public static int notification_icon_background = 2131166138;
    public static int notification_template_icon_bg = 2131166140;
    public static int notification_template_icon_low_bg = 2131166141;
    public static int notification_tile_bg = 2131166142;
    public static int notify_panel_notification_icon_bg = 2131166143;

    /**
     * The tooltip frame pair is consecutive at 2131166260 and 2131166261, the highest values in
     * the class.
     */
    public static int tooltip_frame_dark = 2131166260;
    public static int tooltip_frame_light = 2131166261;
}
