/*
 * Gives each named string resource a unique int identifier, using the same mix of inline constants
 * and blank finals set in a static block. Values run without gaps from 2131623936 to 2131623962,
 * then the last two fields take 2131624026 and 2131624042.
 */
package app.resources;

public final class Strings
{
  public static final int abc_action_bar_home_description = 2131623936;
  
  /**
   * Blank final, assigned 2131623937 in the static block, which fits between home_description's
   * 2131623936 and 2131623938.
   */
  public static final int abc_action_bar_up_description;
  
  public static final int abc_action_menu_overflow_description = 2131623938;
  
  public static final int abc_action_mode_done = 2131623939;
  
  public static final int abc_activity_chooser_view_see_all = 2131623940;
  
  public static final int abc_activitychooserview_choose_application = 2131623941;
  
  public static final int abc_capital_off = 2131623942;
  
  public static final int abc_capital_on = 2131623943;
  
  /**
   * The shortcut labels from here through prepend_shortcut_label take ten consecutive values,
   * 2131623944 to 2131623953, all assigned in the static block.
   */
  public static final int abc_menu_alt_shortcut_label;
  
  public static final int abc_menu_ctrl_shortcut_label;
  
  public static final int abc_menu_delete_shortcut_label;
  
  public static final int abc_menu_enter_shortcut_label;
  
  public static final int abc_menu_function_shortcut_label;
  
  public static final int abc_menu_meta_shortcut_label;
  
  public static final int abc_menu_shift_shortcut_label;
  
  public static final int abc_menu_space_shortcut_label;
  
  public static final int abc_menu_sym_shortcut_label;
  
  public static final int abc_prepend_shortcut_label;
  
  public static final int abc_search_hint = 2131623954;
  
  public static final int abc_searchview_description_clear = 2131623955;
  
  public static final int abc_searchview_description_query = 2131623956;
  
  public static final int abc_searchview_description_search;
  
  public static final int abc_searchview_description_submit = 2131623958;
  
  public static final int abc_searchview_description_voice = 2131623959;
  
  public static final int abc_shareactionprovider_share_with = 2131623960;
  
  public static final int abc_shareactionprovider_share_with_application = 2131623961;
  
  public static final int abc_toolbar_collapse_description = 2131623962;
  
  /**
   * Jumps from 2131623962 to 2131624026, so the values in between have no field in this class.
   */
  public static final int search_menu_title = 2131624026;
  
  public static final int status_bar_notification_info_overflow = 2131624042;
  
  /**
   * These assignments are not constant expressions, so callers read them when the class loads
   * rather than having them copied in at compile time.
   */
  static
  {
    abc_action_bar_up_description = 2131623937;
    abc_menu_alt_shortcut_label = 2131623944;
    abc_menu_ctrl_shortcut_label = 2131623945;
    abc_menu_delete_shortcut_label = 2131623946;
    abc_menu_enter_shortcut_label = 2131623947;
    abc_menu_function_shortcut_label = 2131623948;
    abc_menu_meta_shortcut_label = 2131623949;
    abc_menu_shift_shortcut_label = 2131623950;
    abc_menu_space_shortcut_label = 2131623951;
    abc_menu_sym_shortcut_label = 2131623952;
    abc_prepend_shortcut_label = 2131623953;
    abc_searchview_description_search = 2131623957;
  }
}
