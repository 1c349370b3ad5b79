package com.obrabex.apps.guimishuo;

/**
 *  自动生成的资源类
 */

public final class R {

    public static final class id {
		public static final int type_title_layout=2131492977;
		public static final int viewpager_picutre=2131493706;
		public static final int zone_main_bottom_txt=2131493047;

		public static final int talk_title_layout=2131493493;
		public static final int talk_title_btn_back=2131493494;
		public static final int talk_title_btn_setting=2131493495;
		public static final int talk_title_txt=2131493496;
		public static final int talk_top_layout=2131493498;

		public static final int talk_top_goods_img_icon = 2131494473;
		public static final int talk_top_goods_txt_name = 2131494474;
		public static final int talk_top_goods_txt_price= 2131494476;
		public static final int talk_top_goods_txt_price_tips= 2131494475;
		public static final int talk_top_goods_btn_share= 2131494477;
		public static final int talk_top_goods_btn_close= 2131494478;

		public static final int talk_msg_list=2131493499;
		public static final int talk_view_waterflow=2131493500;
		public static final int talk_txt_stethoscope=2131493501;
		
		public static final int talk_share_img_icon=2131494461;
		public static final int talk_share_txt_msg=2131494462;
		
		public static final int talk_layout_audio_record=2131493119;
		
		/**
		 *  talk_更多弹框资源
		 */		
		public static final int talk_more_btn_1 = 2131493774;
		public static final int talk_more_btn_2 = 2131493775;
		public static final int talk_more_btn_3 = 2131493776;
		public static final int talk_more_btn_4 = 2131493777;
		public static final int talk_more_btn_cancel = 2131493778;
				
		/**
		 *  欢迎页面
		 * 
		 */
		public static final int welcome_img_logo = 2131493567;
		public static final int welcome_img_advert = 2131493566;
		public static final int welcome_txt_environment = 2131493568;
		public static final int zone_main_title_layout = 2131493569;
		public static final int zone_main_title_btn_back = 2131493570;
		public static final int zone_main_title_btn_more = 2131493571;
		public static final int zone_main_title_txt = 2131493572;
		public static final int zone_main_headview_msg = 2131493573;
		public static final int zone_main_slipping = 2131493574;
		public static final int zone_main_tab_follow = 2131493575;
		public static final int zone_main_tab_topic = 2131493576;
		public static final int zone_main_imgv_cursor = 2131493577;
		public static final int zone_main_viewpager_slipping = 2131493578;
		public static final int zone_main_tips_in_black_layout = 2131493579;
		public static final int zone_main_tips_in_blcak_icon = 2131493580;
		public static final int zone_main_layout_loading = 2131493581;
	
		public static final int topic_edit_add_pic_layout = 2131493546;
		public static final int topic_edit_add= 2131493547;
		public static final int topic_edit_local_pic_img= 2131493548;
		public static final int topic_edit_local_pic_text= 2131493549;
		public static final int topic_edit_editText= 2131493550;
		public static final int topic_edit_limit_tips_text= 2131493551;

		public static final int topic_edit_head = 2131493541;
		public static final int topic_edit_title_btn_back = 2131493542;
		public static final int topic_edit_title_btn_next = 2131493543;
		public static final int topic_edit_content_layout = 2131493544;
		public static final int topic_edit_name = 2131493545;
		public static final int topic_hot_listview = 2131493553;
		public static final int topic_hot_layout_data_tips = 2131493554;
		public static final int topic_hot_layout_title = 2131493552;
		public static final int topic_insert_title_btn_back = 2131493557;
		public static final int topic_last_layout_data_tips = 2131493565;
		public static final int topic_last_layout_title = 2131493563;
		public static final int topic_last_listview = 2131493564;
		public static final int topic_insert_layout = 2131493555;
		public static final int topic_insert_title_layout = 2131493556;
		public static final int topic_insert_title_btn_submit = 2131493558;
		public static final int topic_msg_pic =  2131494401;
		public static final int topic_msg_title = 2131494402;
		public static final int topic_msg_content = 2131494403;
		public static final int topic_msg_time = 2131494404;
		public static final int topic_msg_classic = 2131494405;
		public static final int topic_avatar_layout=2131494388;

		
		public static final int topic_detail_author_icon = 2131494386;
		public static final int topic_detail_author_res = 2131494387;
		
		public static final int topic_trends_item_icon = 2131494406;
		public static final int topic_trends_item_right = 2131494407;
		public static final int topic_trends_item_mark = 2131494408;
		public static final int topic_trends_item_title =2131494409;
		public static final int topic_trends_item_content = 2131494410;
		public static final int topic_focus_author = 2131494391;
		public static final int topic_focus_icon = 2131494389;
		public static final int topic_focus_address = 2131494396;
		public static final int topic_focus_age = 2131494395;
		public  static final int topic_focus_author_name = 2131494394;
		public static final int topic_focus_content_layout = 2131494392;
		public static final int topic_focus_name = 2131494393;
		public static final int topic_focus_description = 2131494397;
		
		public static final int topic_common_loading_default_icon = 2131494523;
		public static final int topic_common_loading_default_text = 2131494524;
		public static final int topic_common_loading_default_btn = 2131494525;
		public static final int topic_common_loading_default_img_loading = 2131494526;
		
		public static final int topic_detail_focus = 2131493530;
		public static final int topic_detail_care_btn = 2131493518;
		public static final int topic_detail_care_img = 2131493535;
		public static final int topic_detail_care_text = 2131493536;
		public static final int topic_detail_care_txt= 2131493520;
		public static final int topic_detail_hot = 2131493529;
		public static final int topic_detail_cursor = 2131493537;
		
		public static final int topic_detail_content = 2131493524;
		public static final int topic_detail_content_parent_layout = 2131493522;
		public static final int topic_detail_follow_post_btn = 2131493521;
		public static final int topic_detail_head = 2131493512;
		public static final int topic_detail_head_title = 2131493515;
		public static final int topic_detail_image = 2131493516;
		public static final int topic_detail_loading = 2131493540;
		public static final int topic_detail_new = 2131493528;
		public static final int topic_detail_radiogroup = 2131493527;
		public static final int topic_detail_title_name = 2131493517;
		public static final int topic_detail_viewpager = 2131493539;
		public static final int topic_detail_hot_img = 2131493533;
		public static final int topic_detail_hot_text = 2131493534;
		public static final int topic_detail_new_img = 2131493531;
		public static final int topic_detail_new_text = 2131493532;
		public static final int topic_detail_tab_line = 2131493538;
		public static final int topic_detail_separate_line = 2131493526;
		public static final int topic_detail_title_btn_back = 2131493513;
		public static final int topic_detail_title_btn_more = 2131493514;
		
		public static final int topic_headview_recommend_layout =  2131494467;
		public static final int topic_headview_tips_layout =  2131494468;
		public static final int topic_headview_tips_img_icon =  2131494469;
		public static final int topic_headview_tips_txt_tips =  2131494470;
		public static final int topic_headview_tips_txt_tips1 =  2131494471;
		public static final int topic_headview_tips_btn_action =  2131494472;

		public static final int zone_addfriend_chb_record = 2131493795;
		public static final int zone_addfriend_chb_play = 2131493791;
		public static final int zone_addfriend_edit_msg = 2131493788;
		public static final int zone_addfriend_igv_txt = 2131493794;
		public static final int zone_addfriend_igv_voice = 2131493789;
		public static final int zone_addfriend_layout_txt = 2131493787;
		public static final int zone_addfriend_layout_voice = 2131493790;
		public static final int zone_addfriend_pgb_record = 2131493792;
		public static final int zone_addfriend_txt_hint = 2131493793;
		public static final int zone_addfriend_txt_title = 2131493786;

		public static final int toppic_detail_content = 2131493525;
		public static final int toppic_detail_header = 2131493523;
	}

	public static final class layout {
		
		/**
		 *  欢迎页面
		 *  
		 */
		public static final int activity_welcome = 2130903137;
		
		public static final int activity_main = 2130903086;
		public static final int activity_test = 2130903131;
		
		public static final int activity_topic_detail = 2130903132;
		
		
		public static final int activity_mine_mycollection_main=2130903100;
		public static final int fragment_mine_collection = 2130903185;
		public static final int item_my_collection = 2130903268;
		
		public static final int item_my_collection_del = 2130903269;
		
		public static final int fragment_mine_minefriend = 2130903186;
		public static final int activity_mine_minefriend = 2130903099;
		public static final int item_minefriend = 2130903266;
		public static final int item_minefriend_foot = 2130903267;
		public static final int dialog_minefriend_text = 2130903169;
		
		public static final int activity_main_tab = 2130903087;
		public static final int fragment_main_topic = 2130903184;
		
		public static final int item_main_topic_follow = 2130903261;
		
		public static final int activity_topic_hot = 2130903134;
		public static final int activity_recommend_topic = 2130903123;
		public static final int item_recommend_topic = 2130903280;

		public static final int topic_common_loading_back_default = 2130903311;
		
		public static final int activity_topic_last = 2130903136;
		
		public static final int item_recomment_type = 2130903281;
		
		public static final int activity_achievement_love = 2130903040;
		public static final int activity_achievement_sign = 2130903041;
		public static final int dialog_achievement_cup = 2130903149;
		public static final int dialog_achievement_level = 2130903150;
		public static final int dialog_achievement_love = 2130903151;
		public static final int dialog_achievement_sign = 2130903152;

		public static final int activity_bind_phone_index_activity = 2130903049;
		
		
		public static final int activity_talk_group_create = 2130903130;
		
		public static final int activity_mine_about = 2130903090;
		public static final int activity_mine_feedback = 2130903094;
		
		public static final int item_mine_blacklist = 2130903263;
		public static final int activity_mine_blacklist = 2130903092;
		
		public static final int dialog_zone_addfriend = 2130903180;
		public static final int dialog_zone_rename = 2130903181;
		public static final int dialog_common = 2130903155;

		public static final int activity_address_info = 2130903042;
		public static final int activity_announcement_detail = 2130903043;
		public static final int activity_announcement_post = 2130903044;
		public static final int activity_app_login = 2130903045;
		public static final int activity_appwall = 2130903046;
		public static final int activity_assistant_index = 2130903047;
		public static final int activity_audio_record = 2130903048;
		public static final int activity_call_friend = 2130903050;
		public static final int activity_change_location = 2130903051;
		public static final int activity_city_socail = 2130903052;
		public static final int activity_collection_type = 2130903053;
		public static final int activity_contact_list = 2130903054;
		public static final int activity_contact_list_layout_permission = 2130903055;
		public static final int activity_find_friends_index = 2130903056;
		public static final int activity_find_index = 2130903057;
		public static final int activity_gms_choosetype = 2130903058;
		public static final int activity_gms_common = 2130903059;
		public static final int activity_gms_detail = 2130903060;
		public static final int activity_gms_lovelist = 2130903061;
		public static final int activity_gms_main = 2130903062;
		public static final int activity_gms_more = 2130903063;
		public static final int activity_gms_search_post_index = 2130903064;
		public static final int activity_group_create_add_friends = 2130903065;
		public static final int activity_group_create_error = 2130903066;
		public static final int activity_group_hot = 2130903067;
		public static final int activity_group_info = 2130903068;
		public static final int activity_group_info_edit = 2130903069;
		public static final int activity_group_join = 2130903070;
		public static final int activity_group_member = 2130903071;
		public static final int activity_group_msg = 2130903072;
		public static final int activity_group_setting = 2130903073;
		public static final int activity_group_talk = 2130903074;
		public static final int activity_guesture = 2130903075;
		public static final int activity_h5 = 2130903076;
		public static final int activity_hairstyle_category = 2130903077;
		public static final int activity_hairstyle_detail = 2130903078;
		public static final int activity_hairstyle_set = 2130903079;
		public static final int activity_heart_hole_detail = 2130903080;
		public static final int activity_hearthole = 2130903081;
		public static final int activity_individual_label = 2130903082;
		public static final int activity_info_edit = 2130903083;
		public static final int activity_life_index = 2130903084;
		public static final int activity_login_index = 2130903085;
		public static final int activity_message_friend_request = 2130903088;
		public static final int activity_message_index = 2130903089;
		public static final int activity_mine_atfriend = 2130903091;
		public static final int activity_mine_collection = 2130903093;
		public static final int activity_mine_friend = 2130903095;
		public static final int activity_mine_info_edit = 2130903096;
		public static final int activity_mine_info_shop_edit = 2130903097;
		public static final int activity_mine_message_setting = 2130903098;
		public static final int activity_mine_myspeech_main = 2130903101;
		public static final int activity_mine_setting = 2130903102;
		public static final int activity_mine_setting_custom_host = 2130903103;
		public static final int activity_mine_topictrend = 2130903104;
		public static final int activity_mpt_index = 2130903105;
		public static final int activity_my_group = 2130903106;
		public static final int activity_my_topic_list = 2130903107;
		public static final int activity_mycollection = 2130903108;
		public static final int activity_period_analyze = 2130903109;
		public static final int activity_period_detail = 2130903110;
		public static final int activity_period_index = 2130903111;
		public static final int activity_period_setting = 2130903112;
		public static final int activity_phone_login_quick = 2130903113;
		public static final int activity_phone_passwd_find = 2130903114;
		public static final int activity_phone_passwd_reset = 2130903115;
		public static final int activity_phone_passwd_validate = 2130903116;
		public static final int activity_phone_register_info = 2130903117;
		public static final int activity_phone_register_input = 2130903118;
		public static final int activity_phone_register_set_passwd = 2130903119;
		public static final int activity_phone_register_validate = 2130903120;
		public static final int activity_post_index = 2130903121;
		public static final int activity_post_type_index = 2130903122;
		public static final int activity_register_agree = 2130903124;
		public static final int activity_search_friends = 2130903125;
		public static final int activity_setting_privacy = 2130903126;
		public static final int activity_shop_channel_index_v2 = 2130903127;
		public static final int activity_shopchannel_index = 2130903128;
		public static final int activity_talk = 2130903129;
		public static final int activity_topic_edit = 2130903133;
		public static final int activity_topic_insert = 2130903135;
		public static final int activity_zone_main = 2130903138;
		public static final int alipay = 2130903139;
		public static final int alipay_dialog_alert = 2130903140;
		public static final int alipay_title = 2130903141;
		public static final int common_activity_new = 2130903142;
		public static final int common_fragment_new = 2130903143;
		public static final int common_list_activity = 2130903144;
		public static final int common_loading_back_default = 2130903145;
		public static final int common_loading_back_location = 2130903146;
		public static final int common_progress_dialog = 2130903147;
		public static final int common_tab_activity_new = 2130903148;
		public static final int dialog_bottom_list = 2130903153;
		public static final int dialog_channel_alert = 2130903154;
		public static final int dialog_function_control = 2130903156;
		public static final int dialog_gif_or_longpic_view = 2130903157;
		public static final int dialog_gmq_alert = 2130903158;
		public static final int dialog_gmq_commit = 2130903159;
		public static final int dialog_gmq_input_alert = 2130903160;
		public static final int dialog_gmq_menu = 2130903161;
		public static final int dialog_gmq_number_picker = 2130903162;
		public static final int dialog_gmq_tip = 2130903163;
		public static final int dialog_group_invite_friends = 2130903164;
		public static final int dialog_imageviewer = 2130903165;
		public static final int dialog_imageviewer_item = 2130903166;
		public static final int dialog_login = 2130903167;
		public static final int dialog_market_ranking = 2130903168;
		public static final int dialog_period_symptom_menu = 2130903170;
		public static final int dialog_post_grid_pic = 2130903171;
		public static final int dialog_progress = 2130903172;
		public static final int dialog_reply_layout = 2130903173;
		public static final int dialog_reply_msg_layout = 2130903174;
		public static final int dialog_share_chat = 2130903175;
		public static final int dialog_talk_audio_tips = 2130903176;
		public static final int dialog_talk_more = 2130903177;
		public static final int dialog_topic_exist_tips = 2130903178;
		public static final int dialog_topic_tips = 2130903179;
		public static final int fragment_find = 2130903182;
		public static final int fragment_homeinfo = 2130903183;
		public static final int include_assistant_head_layout = 2130903187;
		public static final int include_assistant_index_head_layout = 2130903188;
		public static final int include_detail_bottom_layout = 2130903189;
		public static final int include_detail_head_layout = 2130903190;
		public static final int include_face_layout = 2130903191;
		public static final int include_gms_detail_bottom_layout = 2130903192;
		public static final int include_main_near_layout = 2130903193;
		public static final int include_main_news_layout = 2130903194;
		public static final int include_shop_channel_head_layout = 2130903195;
		public static final int include_shopping_discount_viewpager = 2130903196;
		public static final int include_talk_reply_layout = 2130903197;
		public static final int item_addressinfo = 2130903198;
		public static final int item_change_location = 2130903199;
		public static final int item_change_location_head = 2130903200;
		public static final int item_chat_me_audio = 2130903201;
		public static final int item_chat_me_gif = 2130903202;
		public static final int item_chat_me_msg = 2130903203;
		public static final int item_chat_me_pic = 2130903204;
		public static final int item_chat_me_share = 2130903205;
		public static final int item_chat_time = 2130903206;
		public static final int item_chat_tip = 2130903207;
		public static final int item_chat_you_audio = 2130903208;
		public static final int item_chat_you_gif = 2130903209;
		public static final int item_chat_you_msg = 2130903210;
		public static final int item_chat_you_pic = 2130903211;
		public static final int item_chat_you_share = 2130903212;
		public static final int item_city_social = 2130903213;
		public static final int item_friend_trends_create_topic = 2130903214;
		public static final int item_friend_trends_focus_topic = 2130903215;
		public static final int item_friend_trends_post = 2130903216;
		public static final int item_gif_face = 2130903217;
		public static final int item_gmq_menu_dialog = 2130903218;
		public static final int item_gms_choosetype = 2130903219;
		public static final int item_gms_detail = 2130903220;
		public static final int item_gms_love = 2130903221;
		public static final int item_gms_more = 2130903222;
		public static final int item_gms_more_topic = 2130903223;
		public static final int item_gridview_find = 2130903224;
		public static final int item_gridview_posts = 2130903225;
		public static final int item_group_hot = 2130903226;
		public static final int item_group_member = 2130903227;
		public static final int item_group_msg = 2130903228;
		public static final int item_group_msg_common = 2130903229;
		public static final int item_group_msg_invite = 2130903230;
		public static final int item_group_msg_request = 2130903231;
		public static final int item_hairstyle_detail_footer = 2130903232;
		public static final int item_hairstyle_detail_header = 2130903233;
		public static final int item_hairstyle_detail_img = 2130903234;
		public static final int item_hairstyle_detail_txt = 2130903235;
		public static final int item_hairstyle_set_header = 2130903236;
		public static final int item_hairstyle_set_hot = 2130903237;
		public static final int item_heart_hole_detail_msg_layout = 2130903238;
		public static final int item_heart_hole_detail_pic_layout = 2130903239;
		public static final int item_heart_hole_reply = 2130903240;
		public static final int item_layout_scrolllistview = 2130903241;
		public static final int item_list_achievement = 2130903242;
		public static final int item_list_mpt = 2130903243;
		public static final int item_list_reply_msg = 2130903244;
		public static final int item_list_topic = 2130903245;
		public static final int item_list_topic_recommend = 2130903246;
		public static final int item_listview_contact = 2130903247;
		public static final int item_listview_search_friends = 2130903248;
		public static final int item_listview_shop_channel = 2130903249;
		public static final int item_listview_topic_category = 2130903250;
		public static final int item_listview_topic_category_title = 2130903251;
		public static final int item_main_entity_gdt_native = 2130903252;
		public static final int item_main_entity_gms_pic = 2130903253;
		public static final int item_main_entity_group = 2130903254;
		public static final int item_main_entity_hearthole = 2130903255;
		public static final int item_main_entity_image_advert = 2130903256;
		public static final int item_main_entity_post = 2130903257;
		public static final int item_main_entity_system = 2130903258;
		public static final int item_main_entity_topic = 2130903259;
		public static final int item_main_gdt_container = 2130903260;
		public static final int item_message_friend_request = 2130903262;
		public static final int item_mine_collection = 2130903264;
		public static final int item_mine_topic = 2130903265;
		public static final int item_my_group = 2130903270;
		public static final int item_my_topic_list = 2130903271;
		public static final int item_mycollection_article = 2130903272;
		public static final int item_myspeech_post = 2130903273;
		public static final int item_myspeech_reply = 2130903274;
		public static final int item_period_analyze = 2130903275;
		public static final int item_period_detail = 2130903276;
		public static final int item_period_detail_symptom = 2130903277;
		public static final int item_period_detail_viewpager = 2130903278;
		public static final int item_period_symptom = 2130903279;
		public static final int item_shop_channel = 2130903282;
		public static final int item_shopping_discount = 2130903283;
		public static final int item_topic_detail_author_icon = 2130903284;
		public static final int item_topic_focus = 2130903285;
		public static final int item_topic_insert = 2130903286;
		public static final int item_topic_msg = 2130903287;
		public static final int item_topic_trends = 2130903288;
		public static final int layout_fragment_homeinfo_headview = 2130903289;
		public static final int layout_headview_homeinfo = 2130903290;
		public static final int layout_heart_hole_detail_head_view = 2130903291;
		public static final int layout_heart_hole_head_lv_head_view = 2130903292;
		public static final int layout_include_head = 2130903293;
		public static final int layout_include_head_without_right = 2130903294;
		public static final int layout_include_loading = 2130903295;
		public static final int layout_include_page_data_tips = 2130903296;
		public static final int layout_include_talk_shop = 2130903297;
		public static final int layout_inlcude_common_located_back = 2130903298;
		public static final int layout_main_topic_headview = 2130903299;
		public static final int layout_talk_top_goods = 2130903300;
		public static final int period_detail_bottom = 2130903301;
		public static final int photowall_activity = 2130903302;
		public static final int photowall_dialog = 2130903303;
		public static final int photowall_gridview_item = 2130903304;
		public static final int photowall_listview_item = 2130903305;
		public static final int popwindow_menu = 2130903306;
		public static final int popwindow_share = 2130903307;
		public static final int scroll_footer = 2130903308;
		public static final int scroll_header = 2130903309;
		public static final int toast_upload_success = 2130903310;
		public static final int topic_detail_common_fragment_new = 2130903312;
		
	}
	
	public static final class raw {
	    public static final int call_friend = 2131099648;
	    public static final int msg_notify = 2131099649;
	}

}
