/*
 * Holds named int constants, one per color entry, grouped by name prefix and mostly paired as
 * _dark and _light variants. The values rise strictly in declaration order, with gaps, and none
 * repeat. Every field is static but not final, so the values are not compile-time constants:
 * readers get the value current at run time, and any code can reassign it.
 */
package unnamed;

/**
 * Declared abstract, so it cannot be instantiated itself; its contents are reached only through
 * the static fields.
 */
public abstract class ColorResources {

  /**
   * Lowest value in the table; each later field is larger than the one before, so keeping that
   * order makes a duplicate easy to spot when an entry is added.
   */
  public static int abc_background_cache_hint_selector_material_dark = 2131034112;
  public static int abc_background_cache_hint_selector_material_light = 2131034113;
  public static int abc_btn_colored_borderless_text_material = 2131034114;
  public static int abc_btn_colored_text_material = 2131034115;
  public static int abc_color_highlight_material = 2131034116;
  /**
   * The values jump from 2131034116 to 2131034119 here, so neighbouring fields are not always one
   * apart and a new value cannot be found by counting.
   */
  public static int abc_hint_foreground_material_dark = 2131034119;
  public static int abc_hint_foreground_material_light = 2131034120;
  public static int abc_primary_text_disable_only_material_dark = 2131034121;
  public static int abc_primary_text_disable_only_material_light = 2131034122;
  /**
   * Each field ending in _dark is followed by its _light partner with a value exactly one higher,
   * for example 2131034123 and 2131034124 here, because dark sorts before light.
   */
  public static int abc_primary_text_material_dark = 2131034123;
  public static int abc_primary_text_material_light = 2131034124;
  public static int abc_search_url_text = 2131034125;
  public static int abc_search_url_text_normal = 2131034126;
  public static int abc_search_url_text_pressed = 2131034127;
  public static int abc_search_url_text_selected = 2131034128;
  public static int abc_secondary_text_material_dark = 2131034129;
  public static int abc_secondary_text_material_light = 2131034130;
  public static int abc_tint_btn_checkable = 2131034131;
  public static int abc_tint_default = 2131034132;
  public static int abc_tint_edittext = 2131034133;
  public static int abc_tint_seek_thumb = 2131034134;
  public static int abc_tint_spinner = 2131034135;
  public static int abc_tint_switch_track = 2131034136;
  public static int accent_material_dark = 2131034137;
  public static int accent_material_light = 2131034138;
  public static int androidx_core_ripple_material_light = 2131034139;
  public static int androidx_core_secondary_text_default_material_light = 2131034140;
  public static int background_floating_material_dark = 2131034141;
  public static int background_floating_material_light = 2131034142;
  public static int background_material_dark = 2131034143;
  public static int background_material_light = 2131034144;
  public static int bright_foreground_disabled_material_dark = 2131034145;
  public static int bright_foreground_disabled_material_light = 2131034146;
  public static int bright_foreground_inverse_material_dark = 2131034147;
  public static int bright_foreground_inverse_material_light = 2131034148;
  public static int bright_foreground_material_dark = 2131034149;
  public static int bright_foreground_material_light = 2131034150;
  public static int browser_actions_bg_grey = 2131034151;
  public static int browser_actions_divider_color = 2131034152;
  public static int browser_actions_text_color = 2131034153;
  public static int browser_actions_title_color = 2131034154;
  public static int button_material_dark = 2131034155;
  public static int button_material_light = 2131034156;
  /**
   * Another gap, from 2131034156 to 2131034159; the cardview names differ from the _dark/_light
   * pattern but the values still ascend.
   */
  public static int cardview_dark_background = 2131034159;
  public static int cardview_light_background = 2131034160;
  public static int cardview_shadow_end_color = 2131034161;
  public static int cardview_shadow_start_color = 2131034162;
  /**
   * The com_facebook_ prefixed group starts after a jump from 2131034162 to 2131034172, and it has
   * its own small gaps further down.
   */
  public static int com_facebook_blue = 2131034172;
  public static int com_facebook_button_background_color = 2131034173;
  public static int com_facebook_button_background_color_disabled = 2131034174;
  public static int com_facebook_button_background_color_pressed = 2131034175;
  public static int com_facebook_button_text_color = 2131034178;
  public static int com_facebook_device_auth_text = 2131034179;
  public static int com_facebook_likeboxcountview_border_color = 2131034180;
  public static int com_facebook_likeboxcountview_text_color = 2131034181;
  public static int com_facebook_likeview_text_color = 2131034182;
  public static int com_facebook_primary_button_disabled_text_color = 2131034184;
  public static int com_facebook_primary_button_pressed_text_color = 2131034185;
  public static int com_facebook_primary_button_text_color = 2131034186;
  /**
   * Single com_smart_ entry, followed by the large jump to 2131034239 on the next line.
   */
  public static int com_smart_login_code = 2131034188;
  public static int dim_foreground_disabled_material_dark = 2131034239;
  public static int dim_foreground_disabled_material_light = 2131034240;
  public static int dim_foreground_material_dark = 2131034241;
  public static int dim_foreground_material_light = 2131034242;
  public static int error_color_material_dark = 2131034243;
  public static int error_color_material_light = 2131034244;
  public static int foreground_material_dark = 2131034266;
  public static int foreground_material_light = 2131034267;
  public static int highlighted_text_material_dark = 2131034271;
  public static int highlighted_text_material_light = 2131034272;
  /**
   * Values jump from 2131034272 to 2131034710 where the material_ prefixed entries begin.
   */
  public static int material_blue_grey_800 = 2131034710;
  public static int material_blue_grey_900 = 2131034711;
  public static int material_blue_grey_950 = 2131034712;
  public static int material_deep_teal_200 = 2131034714;
  public static int material_deep_teal_500 = 2131034715;
  public static int material_grey_100 = 2131034790;
  public static int material_grey_300 = 2131034791;
  /**
   * grey_50 sits between grey_300 and grey_600 because the order follows the names compared as
   * text ("300" < "50" < "600"), not the numeric shade.
   */
  public static int material_grey_50 = 2131034792;
  public static int material_grey_600 = 2131034793;
  public static int material_grey_800 = 2131034794;
  public static int material_grey_850 = 2131034795;
  public static int material_grey_900 = 2131034796;
  /**
   * Another jump, from 2131034796 to 2131034929, before the notification_ entries.
   */
  public static int notification_action_color_filter = 2131034929;
  public static int notification_icon_bg_color = 2131034930;
  public static int notification_material_background_media_default_color = 2131034931;
  public static int primary_dark_material_dark = 2131034935;
  public static int primary_dark_material_light = 2131034936;
  public static int primary_material_dark = 2131034938;
  public static int primary_material_light = 2131034939;
  public static int primary_text_default_material_dark = 2131034940;
  public static int primary_text_default_material_light = 2131034941;
  public static int primary_text_disabled_material_dark = 2131034942;
  public static int primary_text_disabled_material_light = 2131034943;
  public static int ripple_material_dark = 2131034945;
  public static int ripple_material_light = 2131034946;
  public static int secondary_text_default_material_dark = 2131034947;
  public static int secondary_text_default_material_light = 2131034948;
  public static int secondary_text_disabled_material_dark = 2131034949;
  public static int secondary_text_disabled_material_light = 2131034950;
  public static int switch_thumb_disabled_material_dark = 2131034951;
  public static int switch_thumb_disabled_material_light = 2131034952;
  public static int switch_thumb_material_dark = 2131034953;
  public static int switch_thumb_material_light = 2131034954;
  public static int switch_thumb_normal_material_dark = 2131034955;
  public static int switch_thumb_normal_material_light = 2131034956;
  /**
   * The last pair follows a gap from 2131034956 to 2131034960 and ends the table at its highest
   * value.
   */
  public static int tooltip_background_dark = 2131034960;
  public static int tooltip_background_light = 2131034961;

}
