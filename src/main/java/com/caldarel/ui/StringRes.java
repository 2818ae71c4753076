/*
 * Holds a flat table of named int constants, grouped by name prefix such as abc_, add_connection_,
 * album_, permission_, text_ and toast_. Every field except hint is a compile-time constant, so
 * code that uses one gets the number copied in at compile time and sees a changed value only after
 * it is recompiled. Reading the list from top to bottom, values rise strictly in the same order as
 * the names sort, so no two names share a value. Many prefix groups use consecutive numbers, while
 * the gaps between groups belong to no name here.
 */
package com.caldarel.ui;

/**
 * Final, with static members only; it is used through the class name and never extended.
 */
public final class StringRes {
	
	/**
	 * The 27 abc_ entries run without a gap from 2131755018 to 2131755044, so each value is the
	 * first plus its position in the run; for example, abc_capital_off is seventh: 2131755018 + 6
	 * = 2131755024.
	 */
	public static final int abc_action_bar_home_description = 2131755018;
	public static final int abc_action_bar_up_description = 2131755019;
	public static final int abc_action_menu_overflow_description = 2131755020;
	public static final int abc_action_mode_done = 2131755021;
	public static final int abc_activity_chooser_view_see_all = 2131755022;
	public static final int abc_activitychooserview_choose_application = 2131755023;
	public static final int abc_capital_off = 2131755024;
	public static final int abc_capital_on = 2131755025;
	public static final int abc_menu_alt_shortcut_label = 2131755026;
	public static final int abc_menu_ctrl_shortcut_label = 2131755027;
	public static final int abc_menu_delete_shortcut_label = 2131755028;
	public static final int abc_menu_enter_shortcut_label = 2131755029;
	public static final int abc_menu_function_shortcut_label = 2131755030;
	public static final int abc_menu_meta_shortcut_label = 2131755031;
	public static final int abc_menu_shift_shortcut_label = 2131755032;
	public static final int abc_menu_space_shortcut_label = 2131755033;
	public static final int abc_menu_sym_shortcut_label = 2131755034;
	public static final int abc_prepend_shortcut_label = 2131755035;
	public static final int abc_search_hint = 2131755036;
	public static final int abc_searchview_description_clear = 2131755037;
	public static final int abc_searchview_description_query = 2131755038;
	public static final int abc_searchview_description_search = 2131755039;
	public static final int abc_searchview_description_submit = 2131755040;
	public static final int abc_searchview_description_voice = 2131755041;
	public static final int abc_shareactionprovider_share_with = 2131755042;
	public static final int abc_shareactionprovider_share_with_application = 2131755043;
	public static final int abc_toolbar_collapse_description = 2131755044;

	/**
	 * Stands alone between the abc_ run, which ends at 2131755044, and the add_connection_ run,
	 * which starts at 2131755097; the numbers in between are not used in this class.
	 */
	public static final int action_add_connection = 2131755050;
    /**
     * 19 consecutive values from 2131755097 to 2131755115, listed in the alphabetical order of
     * their suffixes, from advanced_label to username_label.
     */
    public static final int add_connection_advanced_label = 2131755097;
	public static final int add_connection_clean_session_label = 2131755098;
	public static final int add_connection_client_id_default = 2131755099;
	public static final int add_connection_client_id_label = 2131755100;
	public static final int add_connection_general_label = 2131755101;
	public static final int add_connection_keepalive_label = 2131755102;
	public static final int add_connection_lwt_label = 2131755103;
	public static final int add_connection_lwt_message_label = 2131755104;
	public static final int add_connection_lwt_qos_label = 2131755105;
	public static final int add_connection_lwt_retain_label = 2131755106;
	public static final int add_connection_lwt_topic_label = 2131755107;
	public static final int add_connection_password_label = 2131755108;
	public static final int add_connection_port_label = 2131755109;
	public static final int add_connection_server_default = 2131755110;
    public static final int add_connection_server_label = 2131755111;
	public static final int add_connection_timeout_label = 2131755112;
	public static final int add_connection_tls_client_key_label = 2131755113;
	public static final int add_connection_tls_server_key_label = 2131755114;
	public static final int add_connection_username_label = 2131755115;
	
	/**
	 * 26 consecutive values from 2131755119 to 2131755144; for example, album_ok is 19th:
	 * 2131755119 + 18 = 2131755137.
	 */
	public static final int album_all_images = 2131755119;
	public static final int album_all_images_videos = 2131755120;
	public static final int album_all_videos = 2131755121;
	public static final int album_camera_image_capture = 2131755122;
	public static final int album_camera_video_capture = 2131755123;
	public static final int album_cancel = 2131755124;
	public static final int album_check = 2131755125;
	public static final int album_check_album_little = 2131755126;
	public static final int album_check_image_little = 2131755127;
	public static final int album_check_video_little = 2131755128;
	public static final int album_confirm = 2131755129;
	public static final int album_converting = 2131755130;
	public static final int album_item_unavailable = 2131755131;
	public static final int album_loading = 2131755132;
	public static final int album_menu_finish = 2131755133;
	public static final int album_not_found_album = 2131755134;
	public static final int album_not_found_image = 2131755135;
	public static final int album_not_found_video = 2131755136;
	public static final int album_ok = 2131755137;
	public static final int album_permission_camera_image_failed_hint = 2131755138;
	public static final int album_permission_camera_video_failed_hint = 2131755139;
	public static final int album_permission_storage_failed_hint = 2131755140;
	public static final int album_take_file_unavailable = 2131755141;
	public static final int album_thumbnail = 2131755142;
	public static final int album_title = 2131755143;
	public static final int album_title_permission_failed = 2131755144;
	
	/**
	 * From here on, single names and small groups keep rising but no longer step by one; for
	 * example, cancel is 2131755226 and character_counter_content_description follows at
	 * 2131755233.
	 */
	public static final int app_name = 2131755158;
	
	public static final int appbar_scrolling_view_behavior = 2131755162;
	public static final int bottom_sheet_behavior = 2131755215;
	public static final int cancel = 2131755226;
	public static final int character_counter_content_description = 2131755233;
	public static final int character_counter_pattern = 2131755234;
	public static final int connection_clear = 2131755351;
	public static final int connection_connected_to = 2131755352;
	public static final int connection_connecting_to = 2131755353;
	public static final int connection_disconnected_from = 2131755355;
	public static final int connection_disconnecting_from = 2131755356;
	public static final int connection_error_connecting_to = 2131755357;
	public static final int connection_lost = 2131755358;
	public static final int connection_unknown_status = 2131755359;
	public static final int disabled = 2131755413;
	public static final int enabled = 2131755454;
	public static final int fab_transformation_scrim_behavior = 2131755489;
	public static final int fab_transformation_sheet_behavior = 2131755490;
	public static final int failure = 2131755492;
	
	/**
	 * hello_world and the help_ entries run from 2131755676 to 2131755683, with hello_world and
	 * help_and_feedback two apart.
	 */
	public static final int hello_world = 2131755676;
	public static final int help_and_feedback = 2131755678;
	public static final int help_email_button = 2131755679;
	public static final int help_enable_logging = 2131755680;
	public static final int help_paho = 2131755681;
	public static final int help_paho_website = 2131755682;
	public static final int help_title = 2131755683;
	public static final int hide_bottom_view_on_scroll_behavior = 2131755684;
	/**
	 * A blank final with no initializer. Java requires the static block below to assign it exactly
	 * once. Because it is not a constant expression, readers fetch it at run time, and unlike
	 * every other field here it cannot serve as a switch case label or an annotation value.
	 */
	public static final int hint;
	
	/**
	 * Two consecutive values, 2131755689 and 2131755690. The value of hint, 2131755687, falls
	 * between hide_bottom_view_on_scroll_behavior at 2131755684 and these, so the rising order
	 * still holds.
	 */
	public static final int home_no_connections = 2131755689;
	public static final int home_no_cons_message = 2131755690;
	
	public static final int loading_default_messsage = 2131755745;
	
	public static final int manage_delete = 2131755784;
	public static final int manage_edit = 2131755785;
	public static final int manage_title = 2131755786;
	
	/**
	 * In sorting, the capital R comes before an underscore, so this name precedes the message_
	 * entries, and its value 2131755796 sits just below message_error_save_failed at 2131755797.
	 */
	public static final int messageRecieved = 2131755796;
	public static final int message_error_save_failed = 2131755797;
	public static final int message_error_storage = 2131755798;
	public static final int message_error_storeage_inavailable = 2131755799;
	public static final int message_install_failed = 2131755800;
	public static final int message_notification_listener_rationale = 2131755801;
	public static final int message_notification_rationale = 2131755802;
	public static final int message_overlay_failed = 2131755803;
	public static final int message_permission_always_failed = 2131755804;
	public static final int message_permission_rationale = 2131755805;
	public static final int message_setting_comeback = 2131755806;
	public static final int message_time = 2131755807;
	public static final int message_time_fmt = 2131755808;
	public static final int message_topic = 2131755809;
	public static final int message_write_setting_failed = 2131755810;
	/**
	 * Follows the message_ run, which ends at 2131755810, with a jump to 2131755851.
	 */
	public static final int mtrl_chip_close_icon_content_description = 2131755851;
	
	/**
	 * notifyTitle and notifyTitle_connectionLost come before notify_label for the same reason as
	 * messageRecieved: capital T sorts before an underscore, and the values 2131755889 to
	 * 2131755891 follow that order.
	 */
	public static final int notification = 2131755888;
	public static final int notifyTitle = 2131755889;
	public static final int notifyTitle_connectionLost = 2131755890;
	public static final int notify_label = 2131755891;
	public static final int notify_text = 2131755892;
	public static final int ok = 2131755898;
	public static final int password_toggle_content_description = 2131755911;
	public static final int path_password_eye = 2131755912;
	public static final int path_password_eye_mask_strike_through = 2131755913;
	public static final int path_password_eye_mask_visible = 2131755914;
	public static final int path_password_strike_through = 2131755915;
	/**
	 * The permission_ group is not fully consecutive. 2131755923 is skipped between
	 * permission_camera and permission_contact, and 2131755941, 2131755942 and 2131755948 are also
	 * absent, so no value can be derived from a name's position here.
	 */
	public static final int permission_activity_recognition = 2131755919;
	public static final int permission_calendar = 2131755920;
	public static final int permission_call_log = 2131755921;
	public static final int permission_camera = 2131755922;
	public static final int permission_contact = 2131755924;
	public static final int permission_install = 2131755925;
	public static final int permission_location = 2131755926;
	public static final int permission_microphone = 2131755927;
	public static final int permission_name_activity_recognition = 2131755928;
	public static final int permission_name_calendar = 2131755929;
	public static final int permission_name_call_log = 2131755930;
	public static final int permission_name_camera = 2131755931;
	public static final int permission_name_contacts = 2131755932;
	public static final int permission_name_location = 2131755933;
	public static final int permission_name_microphone = 2131755934;
	public static final int permission_name_phone = 2131755935;
	public static final int permission_name_sensors = 2131755936;
	public static final int permission_name_sms = 2131755937;
	public static final int permission_name_storage = 2131755938;
	public static final int permission_notification = 2131755939;
	public static final int permission_notification_listener = 2131755940;
	public static final int permission_overlay = 2131755943;
	public static final int permission_phone = 2131755944;
	public static final int permission_requesting = 2131755945;
	public static final int permission_sensors = 2131755946;
	public static final int permission_setting = 2131755947;
	public static final int permission_sms = 2131755949;
	public static final int permission_storage = 2131755950;
    public static final int permission_write_setting = 2131755951;
	public static final int placeholder_example = 2131755957;
	public static final int placeholder_main_label = 2131755958;
	public static final int placeholder_sub_label = 2131755959;
	public static final int publish = 2131756015;
	public static final int qos_label = 2131756017;
	public static final int qos_text = 2131756018;
	public static final int resume = 2131756099;
	public static final int search_menu_title = 2131756135;
	
	/**
	 * setting jumps from 2131756158 to 2131756162 before the setting_ entries, which then skip
	 * 2131756164 between english and simplified_chinese.
	 */
	public static final int setting = 2131756158;
	public static final int setting_language_auto = 2131756162;
	public static final int setting_language_english = 2131756163;
	public static final int setting_simplified_chinese = 2131756165;
	public static final int setting_traditional_chinese = 2131756166;
	
	public static final int status_bar_notification_info_overflow = 2131756215;
	public static final int subscribe_cancel = 2131756225;
	public static final int subscribe_ok = 2131756226;
	public static final int subscription_new = 2131756227;
	public static final int successfully = 2131756229;
	/**
	 * 30 consecutive text_ values from 2131756450 to 2131756479; for example, text_login is 16th:
	 * 2131756450 + 15 = 2131756465.
	 */
	public static final int text_action_bar = 2131756450;
	public static final int text_all_edit = 2131756451;
	public static final int text_auto_status_font = 2131756452;
	public static final int text_bar_font_dark = 2131756453;
	public static final int text_bar_font_light = 2131756454;
	public static final int text_bar_hide = 2131756455;
	public static final int text_bar_show = 2131756456;
	public static final int text_color = 2131756457;
	public static final int text_coordinator = 2131756458;
	public static final int text_dialog = 2131756459;
	public static final int text_drawer = 2131756460;
	public static final int text_flyme = 2131756461;
	public static final int text_fragment = 2131756462;
	public static final int text_full = 2131756463;
	public static final int text_key_board = 2131756464;
	public static final int text_login = 2131756465;
	public static final int text_navigation_hide = 2131756466;
	public static final int text_over = 2131756467;
	public static final int text_params = 2131756468;
	public static final int text_params_kotlin = 2131756469;
	public static final int text_pic = 2131756470;
	public static final int text_pic_color = 2131756471;
	public static final int text_popup = 2131756472;
	public static final int text_shape = 2131756473;
	public static final int text_status_hide = 2131756474;
	public static final int text_swipe_back = 2131756475;
	public static final int text_tab = 2131756476;
	public static final int text_tab_two = 2131756477;
	public static final int text_web = 2131756478;
	public static final int text_white_bar = 2131756479;
	public static final int timestamp = 2131756486;
	public static final int title_dialog = 2131756494;
	
	/**
	 * The toast_ entries skip 2131756497 and 2131756498 between toast_disconnected and
	 * toast_pub_failed.
	 */
	public static final int toast_disconnected = 2131756496;
	public static final int toast_pub_failed = 2131756499;
	public static final int toast_pub_success = 2131756500;
	public static final int toast_sub_failed = 2131756501;
	public static final int toast_sub_success = 2131756502;
	public static final int topic_fmt = 2131756504;
	public static final int topic_label = 2131756505;

	static {
		// Runs once, when the class is first initialized. Reading this non-constant field is
		// itself one of the things that triggers that initialization, so no reader sees hint
		// before it is set.
		hint = 2131755687;
	}
}
