/*
 * Holds named int constants and no behaviour. The values fall into two blocks, each listed in
 * ascending order, and every value is distinct. Being static final ints with constant
 * initializers, they are compile-time constants copied into the classes that use them, so a
 * changed value reaches a caller only when that caller is recompiled.
 */
package app.game2;

/**
 * With no declared constructor the class keeps the implicit public one, so instances can still be
 * made, though every member is static.
 */
public final class StringIds
{
	/**
	 * The values in this block rise with gaps between them, for example from 2131623966 to
	 * 2131623971 between alphabet_loc and cancel.
	 */
	public static final int ageMsg = 2131623963;
	public static final int ageTitle = 2131623964;
	public static final int alphabet_com = 2131623965;
	public static final int alphabet_loc = 2131623966;
	public static final int cancel = 2131623971;
	public static final int crash_toast_text = 2131623973;
	public static final int dialog_confirm_lang_msg = 2131623974;
	public static final int dialog_confirm_lang_title = 2131623975;
	public static final int dialog_noinet_msg1 = 2131623977;
	public static final int dialog_noinet_msg2 = 2131623978;
	public static final int dialog_noinet_title = 2131623979;
	public static final int digits_com = 2131623983;
	public static final int dlg_exit_confirm = 2131623984;
	public static final int dlg_to_market_msg1 = 2131623987;
	public static final int dlg_to_market_msg2 = 2131623988;
	public static final int dlg_to_market_title = 2131623989;
	public static final int exit = 2131623990;
	public static final int later = 2131623993;
	public static final int loading = 2131623994;
	/**
	 * The sequence jumps here from 2131623994 to 2131624002.
	 */
	public static final int no = 2131624002;
	public static final int ok = 2131624003;
	public static final int open = 2131624004;
	public static final int play = 2131624006;
	public static final int policyAccept = 2131624007;
	public static final int policyBtn = 2131624008;
	public static final int policyDesc = 2131624009;
	/**
	 * s1 through s7 are consecutive, 2131624019 to 2131624025.
	 */
	public static final int s1 = 2131624019;
	public static final int s2 = 2131624020;
	public static final int s3 = 2131624021;
	public static final int s4 = 2131624022;
	public static final int s5 = 2131624023;
	public static final int s6 = 2131624024;
	public static final int s7 = 2131624025;
	public static final int search_menu_title = 2131624026;
	public static final int sets = 2131624028;
	/**
	 * From here to the end of the block the values are consecutive, 2131624042 through 2131624049.
	 */
	public static final int status_bar_notification_info_overflow = 2131624042;
	public static final int symbols_com = 2131624043;
	public static final int symbols_loc = 2131624044;
	public static final int symbols_spec = 2131624045;
	public static final int termsBtn = 2131624046;
	public static final int update = 2131624047;
	public static final int waiting = 2131624048;
	public static final int yes = 2131624049;

	/**
	 * This block holds lower values: 2131623936 to 2131623962 with each entry one above the last,
	 * which run straight into ageMsg at 2131623963.
	 */
	public static final int abc_action_bar_home_description = 2131623936;
	public static final int abc_action_bar_up_description = 2131623937;
	public static final int abc_action_menu_overflow_description = 2131623938;
	public static final int abc_action_mode_done = 2131623939;
	public static final int abc_activity_chooser_view_see_all = 2131623940;
	public static final int abc_activitychooserview_choose_application = 2131623941;
	public static final int abc_capital_off = 2131623942;
	public static final int abc_capital_on = 2131623943;
	public static final int abc_menu_alt_shortcut_label = 2131623944;
	public static final int abc_menu_ctrl_shortcut_label = 2131623945;
	public static final int abc_menu_delete_shortcut_label = 2131623946;
	public static final int abc_menu_enter_shortcut_label = 2131623947;
	public static final int abc_menu_function_shortcut_label = 2131623948;
	public static final int abc_menu_meta_shortcut_label = 2131623949;
	public static final int abc_menu_shift_shortcut_label = 2131623950;
	public static final int abc_menu_space_shortcut_label = 2131623951;
	public static final int abc_menu_sym_shortcut_label = 2131623952;
	public static final int abc_prepend_shortcut_label = 2131623953;
	public static final int abc_search_hint = 2131623954;
	public static final int abc_searchview_description_clear = 2131623955;
	public static final int abc_searchview_description_query = 2131623956;
	public static final int abc_searchview_description_search = 2131623957;
	public static final int abc_searchview_description_submit = 2131623958;
	public static final int abc_searchview_description_voice = 2131623959;
	public static final int abc_shareactionprovider_share_with = 2131623960;
	public static final int abc_shareactionprovider_share_with_application = 2131623961;
	public static final int abc_toolbar_collapse_description = 2131623962;
	/**
	 * This value sits in the gap of the first block, between cancel at 2131623971 and
	 * crash_toast_text at 2131623973.
	 */
	public static final int common_google_play_services_unknown_issue = 2131623972;
}
