package com.obrabex.apps.guimishuo;

// Resource identifiers for string, style, styleable and xml resources.
public final class R {

    public static final class string {
    	public static final int topic_tips_title = 2131231300;
    	public static final int topic_tips_content = 2131231301;
    	public static final int update_address = 2131230829;
		public static final int update_user_info = 2131231206;
		
		public static final int welcome_msg_loading = 2131230836;
    	public static final int welcome_msg_copyright = 2131230837;
    	
    	public static final int upload_photo_fail = 2131231010;
    	
    	/** upgrade */	
    	public static final int upgrade_new_version_found = 2131231164;
    	public static final int upgrade_current_version = 2131231165;
    	public static final int upgrade_new_version = 2131231166;
    	public static final int upgrade_detail = 2131231167;
    	public static final int upgrade_title = 2131231168;
    	public static final int upgrade_ignore = 2131231169;
    	public static final int upgrade_now = 2131231170;
    	public static final int upgrade_progress = 2131231171;
    	public static final int upgrade_desc = 2131231172;
    	public static final int upgrade_latest_version = 2131231173;
    	public static final int topic_no_more_follow = 2131231508;
    	
    	public static final int uploading = 2131231584;
    	
    	//小米更新相关的文案
    	public static final int xiaomi_update_dialog_title = 2131231631;
    	public static final int xiaomi_update_dialog_message = 2131231632;
    	public static final int xiaomi_update_dialog_message_diff = 2131231633;
    	public static final int xiaomi_external_storage_unavailable = 2131231634;
    	public static final int xiaomi_bytes_unit = 2131231635;
    	public static final int xiaomi_kilobytes_unit = 2131231636;
    	public static final int xiaomi_megabytes_unit = 2131231637;
    	
    	public static final int zone_title = 2131231385;
    	public static final int zone_tip_failed = 2131231386;
    	public static final int zone_tip_loading = 2131231387;
    	public static final int zone_tip_load_failed = 2131231388;
    	public static final int zone_tip_nopost = 2131231389;
    	public static final int zone_tip_max_ten = 2131231390;
    	public static final int zone_toast_parse_info_failed = 2131231391;
    	public static final int zone_btn_blue = 2131231392;
    	public static final int zone_btn_red = 2131231393;
    	public static final int zone_btn_has_add_friend = 2131231394;
    	public static final int zone_toast_hide = 2131231395;
    	
    	public static final int zone_dialog_menu_text1 = 2131231396;
    	public static final int zone_dialog_menu_text2 = 2131231397;
    	public static final int zone_dialog_menu_text3 = 2131231398;
    	public static final int zone_dialog_menu_text3_remove = 2131231399;
    	public static final int zone_dialog_menu_text4 = 2131231400;
    	public static final int zone_dialog_menu_text5 = 2131231401;
    	
    	public static final int zone_dialog_addfriend_title = 2131231402;
    	public static final int zone_dialog_addfriend_hint = 2131231403;
    	public static final int zone_dialog_addfriend_tip = 2131231404;
    	public static final int zone_dialog_addfriend_btn_left = 2131231405;
    	public static final int zone_dialog_addfriend_btn_right = 2131231406;
    	
    	public static final int zone_dialog_rename_title = 2131231407;
    	public static final int zone_dialog_rename_tip = 2131231408;
    	public static final int zone_dialog_rename_empty = 2131231409;
    	public static final int zone_dialog_rename_btn_left = 2131231410;
    	public static final int zone_dialog_rename_btn_right = 2131231411;
    	
    	public static final int zone_tip_add_friend_success = 2131231414;
    	public static final int zone_tip_add_friend_failed = 2131231415;
    	public static final int zone_tip_remove_friend_success = 2131231412;
    	public static final int zone_tip_remove_friend_failed = 2131231413;
    	public static final int zone_tip_rename_friend_success = 2131231416;
    	public static final int zone_tip_rename_friend_failed = 2131231417;
    	public static final int zone_tip_add_blackname_success = 2131231418;
    	public static final int zone_tip_add_blackname_failed = 2131231419;
    	public static final int zone_tip_remove_blackname_success = 2131231420;
    	public static final int zone_tip_remove_blackname_failed = 2131231421;
    	public static final int zone_tip_add_friend_addself = 2131231422;
    	public static final int zone_tip_add_friend_no_chance = 2131231423;
    	public static final int zone_tip_isAnonymous = 2131231424;
    	public static final int zone_tip_speek_toself = 2131231425;
    	public static final int zone_tip_speek_not_friend = 2131231426;
    	public static final int zone_tip_speek_in_other_black_list = 2131231427;
    	public static final int zone_not_input = 2131231428;
    	
    	public static final int weibo_sina = 2131231332;
    	public static final int wx_friends = 2131231330;
    	public static final int wx_friendster = 2131231331;
	}
	
	public static final class style {    	
    	
    	public static final int post_separate_line_parent = 2131296368;
    	public static final int post_separate_line_small_parent = 2131296367;
    	
    	public static final int title_imageButton = 2131296428;
    	
    	public static final int menu_popupwindow_textview = 2131296426;
    	
    	public static final int mineinfo_bg = 2131296352;
    	public static final int mineinfo_edt = 2131296350;
    	public static final int mineinfo_txt = 2131296351;
    	public static final int custom_check_box = 2131296421;	
    	public static final int dialogPicAnimation = 2131296420;
    	public static final int custom_reply_dialog = 2131296419;
    	public static final int custom_dialog_pic = 2131296418;
    	public static final int custom_dialog_single_detail = 2131296417;
    	public static final int custom_dialog = 2131296416;
    	
    	public static final int activityAnimation = 2131296415;
    	public static final int dialog_progress_text = 2131296285;
    	public static final int chat_container = 2131296283;
    	public static final int chat_name_right = 2131296282;
    	public static final int chat_name_left = 2131296281;
    	public static final int dialog_bottom_list_cancel_btn = 2131296272;
    	public static final int dialog_bottom_list_common_btn = 2131296271;
    	public static final int bottom_txt_bottom_btn = 2131296270;
    	public static final int shop_divider = 2131296265;
    	public static final int myshop_row_txt = 2131296267;
    	public static final int nobackdialog3 = 2131296304;
    	public static final int nobackdialog2 = 2131296303;
    	public static final int nobackdialog1 = 2131296302;
    	public static final int defaultListview = 2131296307;
    	public static final int gms_detail_sort_style = 2131296309;
    	public static final int assistant_index_head_txt = 2131296413;
    	public static final int main_new_tips_layout = 2131296355;
    	public static final int info_edit_row = 2131296347;
    	public static final int mine_info_icon = 2131296341;
    	
    	public static final int mine_index_head_txt = 2131296343;
    	
    	public static final int reply_title_style = 2131296372;
    	public static final int reply_anonym_btn_style = 2131296375;
    	public static final int reply_cancle_style = 2131296369;
    	public static final int reply_title_layout_style = 2131296371;
    	public static final int dialogMoveUpAnimation = 2131296305;
    	public static final int listview = 2131296306;
    	public static final int txt_choose_type = 2131296301;
    	public static final int welcome_txt_loading = 2131296289;
    	
    	public static final int gms_guid_dot_style = 2131296311;
    	public static final int item_devider = 2131296308;
    	public static final int gms_label_style = 2131296310;
    	
    	public static final int find_txt = 2131296383;
    	public static final int period_edit_right = 2131296358;
    	public static final int period_edit_left = 2131296357;  

		
		public static final int item_post_text_time = 2131296317;	
		
		public static final int topic_detail_tab_style = 2131296404;	
		public static final int topic_detail_head_btn_style = 2131296403;
    	public static final int find_item_TextView = 2131296394;
    	public static final int find_index_row = 2131296392;
		public static final int gms_tab_button = 2131296287;
		public static final int group_setting_row_btn = 2131296390;
		public static final int message_setting_tip = 2131296389;
		public static final int message_setting_row_btn = 2131296388;	
		public static final int group_setting_row_title = 2131296391;
		public static final int message_setting_row_title = 2131296387;
		public static final int message_setting_row = 2131296386;
		public static final int login_button = 2131296334;
		
		public static final int item_topic_icon = 2131296438;
		
		public static final int item_user_icon = 2131296431;
		public static final int item_user_level = 2131296432;
		public static final int head_title = 2131296429;
		public static final int myshop_row = 2131296266;
		
		public static final int reply_content_style = 2131296373;
		public static final int mine_module_cell_txt = 2131296339;
		public static final int gms_tab_divider = 2131296288;
		public static final int popupwindow_share = 2131296423;
		
		public static final int head_container = 2131296427;
		
		public static final int topic_detail_separate_line_small = 2131296407;

		public static final int AppBaseTheme = 2131296256;
		public static final int AppTheme = 2131296257;
		public static final int TextView_msg_tips_num = 2131296430;
		public static final int achievement_dialog_icon = 2131296342;
		public static final int alipay_AlertDialog = 2131296260;
		public static final int app_login_btn = 2131296440;
		public static final int assistant_index_head_divider = 2131296414;
		public static final int bind_row_btn = 2131296385;
		public static final int bottom_text = 2131296268;
		public static final int bottom_txt = 2131296269;
		public static final int chat_face_tab_style = 2131296284;
		public static final int chat_head = 2131296273;
		public static final int chat_pic = 2131296276;
		public static final int chat_shop_left = 2131296280;
		public static final int chat_shop_right = 2131296279;
		public static final int chat_text_left = 2131296274;
		public static final int chat_text_right = 2131296275;
		public static final int chat_time = 2131296277;
		public static final int chat_tip = 2131296278;
		public static final int com_sina_weibo_sdk_loginview_default_style = 2131296258;
		public static final int com_sina_weibo_sdk_loginview_silver_style = 2131296259;
		public static final int edt_line = 2131296333;
		public static final int face_dot_style = 2131296261;
		public static final int find_gridview_item = 2131296399;
		public static final int find_gridview_item_tips = 2131296402;
		public static final int find_gridview_item_top = 2131296400;
		public static final int find_item_TextView_transparent = 2131296395;
		public static final int find_item_divider_ImageView = 2131296396;
		public static final int find_item_divider_ImageView_Vertical = 2131296398;
		public static final int find_item_divider_ImageView_padding = 2131296397;
		public static final int find_layout_item = 2131296401;
		public static final int gms_sub_title_tab_button = 2131296286;
		public static final int gms_topic_title_style = 2131296312;
		public static final int gms_txt_item_content = 2131296295;
		public static final int gms_txt_item_name = 2131296291;
		public static final int gms_txt_item_number = 2131296296;
		public static final int gms_txt_item_rank = 2131296292;
		public static final int gms_txt_item_replyName = 2131296294;
		public static final int gms_txt_item_time = 2131296293;
		public static final int gms_txt_more_desc = 2131296299;
		public static final int gms_txt_more_item_number = 2131296300;
		public static final int gms_txt_more_name = 2131296298;
		public static final int gms_txt_reply_content = 2131296297;
		public static final int group_info_layout = 2131296315;
		public static final int group_info_txt = 2131296313;
		public static final int group_info_txt_content = 2131296314;
		public static final int hairstyle_set_hot_imageview = 2131296435;
		public static final int hairstyle_set_hot_layout = 2131296434;
		public static final int hairstyle_set_hot_num_txt = 2131296437;
		public static final int hairstyle_set_hot_txt = 2131296436;
		public static final int hairstyle_set_tag = 2131296433;
		public static final int homeinfo_head_divider = 2131296345;
		public static final int homeinfo_tab_txt = 2131296346;
		public static final int info_edit_row_input = 2131296349;
		public static final int info_edit_row_txt = 2131296348;
		public static final int item_post_image_one_pic = 2131296319;
		public static final int item_post_image_one_pic_mark = 2131296320;
		public static final int item_post_image_pic = 2131296321;
		public static final int item_post_image_pic_mark = 2131296323;
		public static final int item_post_image_pic_pad = 2131296322;
		public static final int item_post_layout_click_back = 2131296328;
		public static final int item_post_layout_click_back_big = 2131296332;
		public static final int item_post_layout_click_layout = 2131296325;
		public static final int item_post_layout_click_layout_big = 2131296329;
		public static final int item_post_layout_click_pic = 2131296326;
		public static final int item_post_layout_click_pic_big = 2131296330;
		public static final int item_post_layout_click_text = 2131296327;
		public static final int item_post_layout_click_text_big = 2131296331;
		public static final int item_post_text_content = 2131296318;
		public static final int item_post_text_location = 2131296324;
		public static final int item_post_text_name = 2131296316;
		public static final int item_row_txt = 2131296393;
		public static final int main_new_tips_txt = 2131296356;
		public static final int market_ranking_button = 2131296439;
		public static final int mine_h_sep_line = 2131296335;
		public static final int mine_index_head_divider = 2131296344;
		public static final int mine_info_proerty_txt = 2131296340;
		public static final int mine_module_cell = 2131296337;
		public static final int mine_module_cell_img = 2131296338;
		public static final int mine_v_sep_line = 2131296336;
		public static final int navi_radio_button = 2131296353;
		public static final int navi_selected_bottom = 2131296354;
		public static final int period_analyze_center = 2131296363;
		public static final int period_analyze_left = 2131296361;
		public static final int period_analyze_right = 2131296362;
		public static final int period_bottom_line = 2131296359;
		public static final int period_edit_explain = 2131296360;
		public static final int photowall_dialog = 2131296425;
		public static final int posts_btn = 2131296364;
		public static final int posts_progress_text = 2131296365;
		public static final int posts_topic_text = 2131296366;
		public static final int reply_face_layout_style = 2131296377;
		public static final int reply_line_img_style = 2131296374;
		public static final int reply_msg_input_style = 2131296378;
		public static final int reply_msg_limit_tips_style = 2131296376;
		public static final int reply_send_style = 2131296370;
		public static final int setting_row = 2131296379;
		public static final int setting_row_icon = 2131296381;
		public static final int setting_row_sep_line = 2131296380;
		public static final int setting_row_txt = 2131296382;
		public static final int shop_channel_txt = 2131296384;
		public static final int shop_order_edt_msg_edt = 2131296264;
		public static final int shop_order_edt_msg_txt = 2131296263;
		public static final int shop_order_msg_txt = 2131296262;
		public static final int shopping_head_point_dot = 2131296424;
		public static final int topic_detail_separate_line_2 = 2131296408;
		public static final int topic_detail_tab_text = 2131296406;
		public static final int topic_detail_tab_text_layout = 2131296405;
		public static final int welcome_txt_copyright = 2131296290;
		public static final int zone_top_back = 2131296410;
		public static final int zone_top_icon = 2131296411;
		public static final int zone_top_layout = 2131296409;
		public static final int zone_top_numer = 2131296412;
	}
	
	public static final class styleable {
		public static final int[] slidingCursor = { 			2130771968
		};
		
		public static final int slidingCursor_count=0;
	}
	
	public static final class xml {
		public static final int smile_gif_config = 2131034113;
		
		
		public static final int smile_config = 2131034112;
		
		
	}
}
