package com.obrabex.apps.guimishuo;

public final class R {

    public static final class string {
        public static final int about = 0x7f08018a;

        public static final int about_copyright = 0x7f08018c;

        public static final int about_qrcode_tips = 0x7f08036a;
        public static final int about_version = 0x7f08018d;
        public static final int accept = 0x7f0800d1;
        public static final int accepted = 0x7f080386;
        public static final int account_passwd_wrong = 0x7f0800f2;
        public static final int achievement_her_love = 0x7f0801dc;
        public static final int achievement_love_total_cnt = 0x7f0801db;
        public static final int address = 0x7f0802c7;
        public static final int agree = 0x7f0802e7;

        public static final int alipay_cancel = 0x7f080005;

        public static final int alipay_cancel_install_alipay = 0x7f08000c;

        public static final int alipay_cancel_install_msp = 0x7f08000b;

        public static final int alipay_confirm_title = 0x7f080003;

        public static final int alipay_content_description_icon = 0x7f080006;

        public static final int alipay_download = 0x7f080009;

        public static final int alipay_download_fail = 0x7f08000a;

        public static final int alipay_ensure = 0x7f080004;

        public static final int alipay_install_alipay = 0x7f08000f;

        public static final int alipay_install_msp = 0x7f08000e;

        public static final int alipay_processing = 0x7f080008;

        public static final int alipay_redo = 0x7f08000d;

        public static final int alipay_refresh = 0x7f080007;
        public static final int annoucement = 0x7f0800cd;

        public static final int app_friends = 0x7f08037b;
        public static final int app_name = 0x7f0802d2;
        public static final int article_from = 0x7f080380;
        public static final int assistant_content = 0x7f08034a;

        public static final int assistant_history = 0x7f0801ea;

        public static final int assistant_history_talk = 0x7f080324;

        public static final int assistant_level_explain = 0x7f0801e8;

        public static final int assistant_post_standard = 0x7f0801eb;

        public static final int assistant_privacy_explain = 0x7f0801e9;

        public static final int assistant_question = 0x7f080382;
        public static final int assistant_title = 0x7f080349;
        public static final int assitant_index_title = 0x7f0801e7;
        public static final int audio_downloading = 0x7f080363;
        public static final int audio_uploading = 0x7f080364;
        public static final int back = 0x7f0802e4;
        public static final int between_6_and_16 = 0x7f0802d1;

        public static final int bind = 0x7f08018e;

        public static final int bind_phone_new_user = 0x7f08012a;

        public static final int bind_phone_old_user = 0x7f08012b;

        public static final int bind_phone_tips = 0x7f08012c;

        public static final int bind_phone_title = 0x7f080129;
        public static final int bind_qq = 0x7f080190;
        public static final int bind_qq_fail = 0x7f080192;
        public static final int bind_sina = 0x7f080191;
        public static final int bind_sina_fail = 0x7f080193;
        public static final int birthday = 0x7f0802c6;

        public static final int black_nomore = 0x7f08006e;
        public static final int bound = 0x7f08018f;

        public static final int browser_more = 0x7f080371;

        public static final int browser_ori_pic = 0x7f080370;

        public static final int cancel = 0x7f0802dc;

        public static final int cancel_img_true = 0x7f08023a;

        public static final int change_icon_fail = 0x7f08019c;

        public static final int chat_title = 0x7f080344;
        public static final int chat_title_loading = 0x7f080346;

        public static final int chat_title_unconnect = 0x7f080345;
        public static final int chat_waitting = 0x7f080347;

        public static final int check_agree_box = 0x7f0800ec;
        public static final int city_friends = 0x7f080300;
        public static final int city_social_error_action = 0x7f080308;
        public static final int city_social_error_tips = 0x7f080309;
        public static final int city_social_null_action = 0x7f08030a;
        public static final int city_social_null_action_diff = 0x7f08030b;
        public static final int city_social_null_tips = 0x7f08030c;
        public static final int city_social_null_tips1 = 0x7f08030d;
        public static final int click_to_retry = 0x7f08034c;

        public static final int com_sina_weibo_sdk_login = 0x7f080001;

        public static final int com_sina_weibo_sdk_login_with_weibo_account = 0x7f080000;

        public static final int com_sina_weibo_sdk_logout = 0x7f080002;

        public static final int commend_news = 0x7f0802fc;
        public static final int connect_failed = 0x7f080325;
        public static final int create_new_post = 0x7f08034d;

        public static final int credit_level_table = 0x7f0801d7;

        public static final int data_updated = 0x7f0802de;

        public static final int default_content_description = 0x7f0802d3;

        public static final int default_num = 0x7f0802d5;

        public static final int default_text = 0x7f0802d4;
        public static final int del_fail = 0x7f0802e3;
        public static final int del_succ = 0x7f0802e2;

        public static final int detail_loading = 0x7f080091;

        public static final int dialog_menu_camera = 0x7f080329;

        public static final int dialog_menu_cancel = 0x7f08032b;

        public static final int dialog_menu_pic = 0x7f08032a;

        public static final int dialog_share_content = 0x7f08025a;
        public static final int dialog_topic_create_content = 0x7f080242;
        public static final int dialog_topic_create_title = 0x7f080241;
        public static final int dialog_topic_create_confirm = 0x7f080243;

        public static final int donot_more_than_10 = 0x7f0802ca;

        public static final int donot_more_than_20 = 0x7f0802c9;

        public static final int downloading = 0x7f08035f;

        public static final int email_account_not_exist = 0x7f0800f0;
        public static final int environment_dev = 0x7f0802d9;
        public static final int environment_pre_release = 0x7f0802d7;
        public static final int environment_test = 0x7f0802d8;
        public static final int network_exception = 0x7f0802d6;
        public static final int feedback_contact_hint = 0x7f0801c7;

        public static final int feedback_contact_tip = 0x7f0801c6;
        public static final int feedback_msg_hint = 0x7f0801c9;

        public static final int feedback_msg_tip = 0x7f0801c8;
        public static final int feedback_send = 0x7f0801ca;
        public static final int find = 0x7f0802f7;
        public static final int find_friends = 0x7f080301;
        public static final int find_friends_contacts = 0x7f080373;

        public static final int find_friends_contacts_invite = 0x7f080377;

        public static final int find_friends_contacts_null = 0x7f080378;

        public static final int find_friends_contacts_permission_btn = 0x7f08037a;

        public static final int find_friends_contacts_permission_text = 0x7f080379;
        public static final int find_friends_qq = 0x7f080374;

        public static final int find_friends_search = 0x7f080376;
        public static final int find_friends_title = 0x7f080372;
        public static final int find_friends_wechat = 0x7f080375;

        public static final int forget_passwd = 0x7f0800e2;

        public static final int forget_passwd_cancel = 0x7f08010f;

        public static final int forget_passwd_done = 0x7f080114;

        public static final int forget_passwd_fetch_code = 0x7f080113;
        public static final int forget_passwd_find_email = 0x7f080110;
        public static final int forget_passwd_find_email_not_exist = 0x7f080118;
        public static final int forget_passwd_find_email_succ = 0x7f080117;
        public static final int forget_passwd_find_passwd = 0x7f080112;
        public static final int forget_passwd_find_phone = 0x7f080111;
        public static final int forget_passwd_ok = 0x7f08010e;

        public static final int forget_passwd_phone_not_register = 0x7f080119;
        public static final int forget_passwd_dialog_input_hint = 0x7f080116;
        public static final int forget_passwd_dialog_tip = 0x7f080115;
        public static final int friend_news = 0x7f0802f8;
        public static final int friend_request = 0x7f0802ff;
        public static final int friends_cnt = 0x7f0801e3;

        public static final int friends_recommend = 0x7f08036e;

        public static final int fuction_disable = 0x7f080365;

        public static final int function_disable_dialog_commit = 0x7f080366;
        public static final int get_data_error_click = 0x7f08035b;
        public static final int get_data_error_drop = 0x7f08035a;
        public static final int get_score = 0x7f0801dd;
        public static final int gms_cancelsave_failed = 0x7f08007e;
        public static final int gms_cancelsave_success = 0x7f08007d;
        public static final int gms_channel_dialog_text = 0x7f080070;
        public static final int gms_channel_dialog_title = 0x7f08006f;
        public static final int gms_channel_sex_tips = 0x7f080071;
        public static final int gms_choosetype_btntext = 0x7f080087;
        public static final int gms_choosetype_msg = 0x7f080086;
        public static final int gms_choosetype_title = 0x7f080085;
        public static final int gms_friends_request_accept = 0x7f08037d;

        public static final int gms_had_reported = 0x7f08038c;

        public static final int gms_individual_label_tips = 0x7f0800b1;
        public static final int gms_individual_label_title = 0x7f0800b0;
        public static final int gms_interest_topic_next_batch = 0x7f0800b3;
        public static final int gms_interest_topic_title = 0x7f0800b2;
        public static final int gms_lovelist = 0x7f0800ad;
        public static final int gms_lovelist_id_disavail = 0x7f0800ac;
        public static final int gms_lovelist_num_null = 0x7f0800ab;
        public static final int gms_main_item_group_tips = 0x7f080385;

        public static final int gms_near_change_location = 0x7f0800ae;

        public static final int gms_post_type_pic = 0x7f080088;
        public static final int gms_report_failed = 0x7f080083;
        public static final int gms_report_success = 0x7f080082;
        public static final int gms_save_failed = 0x7f08007c;
        public static final int gms_save_success = 0x7f08007b;
        public static final int gms_search_post = 0x7f08037c;
        public static final int gms_set_empty = 0x7f08007f;
        public static final int gms_set_failed = 0x7f080081;
        public static final int gms_set_success = 0x7f080080;
        public static final int gms_shop_content_tips = 0x7f080073;
        public static final int gms_shop_first_enter_tips = 0x7f080072;
        public static final int gms_tip_connect_failed = 0x7f080084;
        public static final int gms_title_detail = 0x7f080078;
        public static final int gms_title_hot = 0x7f08007a;
        public static final int gms_title_more = 0x7f080079;
        public static final int goods_addr = 0x7f08006a;
        public static final int goods_addr_msg = 0x7f080067;
        public static final int goods_detail_addr = 0x7f08006b;
        public static final int goods_user_name = 0x7f080068;
        public static final int goods_user_phone = 0x7f080069;
        public static final int group_audio_record_tips = 0x7f0800ca;
        public static final int group_audio_record_title = 0x7f0800cb;
        public static final int group_dismiss_commit = 0x7f0800d2;
        public static final int group_dismiss_succ = 0x7f0800d4;
        public static final int group_dismissing = 0x7f0800d3;
        public static final int group_hot_create = 0x7f0800d8;
        public static final int group_info_edit_audio = 0x7f0800bc;
        public static final int group_info_edit_audio_tips = 0x7f0800bd;
        public static final int group_info_eidt_name = 0x7f0800bb;
        public static final int group_join_audio_introduce = 0x7f0800b9;
        public static final int group_join_audio_introduce_tips = 0x7f0800b7;
        public static final int group_join_camera_introduce_tips = 0x7f0800b5;
        public static final int group_join_pic_introduce = 0x7f0800b8;
        public static final int group_join_pic_introduce_tips = 0x7f0800b6;
        public static final int group_join_title = 0x7f0800ba;
        public static final int group_master = 0x7f0800d0;
        public static final int group_mine_null_hot_action = 0x7f0800c9;

        public static final int group_mine_null_tips = 0x7f0800c8;
        public static final int group_name = 0x7f0800ce;
        public static final int group_num = 0x7f0800cf;
        public static final int group_quit_commit = 0x7f0800d5;
        public static final int group_quiting = 0x7f0800d6;
        public static final int group_setting_call = 0x7f0800c1;
        public static final int group_setting_destroy = 0x7f0800c6;
        public static final int group_setting_expose = 0x7f0800c0;
        public static final int group_setting_info = 0x7f0800c3;
        public static final int group_setting_join = 0x7f0800c2;
        public static final int group_setting_member = 0x7f0800c4;
        public static final int group_setting_out = 0x7f0800c7;

        public static final int group_setting_report = 0x7f0800c5;

        public static final int group_setting_sound = 0x7f0800bf;

        public static final int group_setting_title = 0x7f0800be;
        public static final int group_talk_default_title = 0x7f0800b4;
        public static final int group_talk_entering = 0x7f0800d7;
        public static final int guimishuo = 0x7f0802e8;

        public static final int guimishuo_detail = 0x7f0802ea;
        public static final int hair_school = 0x7f0802fb;
        public static final int hairstyle_detail_footer_share = 0x7f080389;

        public static final int hairstyle_detail_header_recommand = 0x7f08038a;

        public static final int hairstyle_hairsytle_set = 0x7f080388;

        public static final int hairstyle_set_header_null = 0x7f08038b;

        public static final int heart_hole_list_head_tips = 2131230895;

        public static final int her_sign_day = 2131231198;

        public static final int her_sign_level = 2131231199;

        public static final int id_input_hint = 2131230943;

        public static final int info_address = 2131231012;

        public static final int info_birth = 2131231011;

        public static final int info_birth_future_tips = 2131231016;

        public static final int info_save_fail = 2131231014;

        public static final int info_words = 2131231013;

        public static final int input_correct_id = 2131230952;

        public static final int input_correct_passwd = 2131230953;

        public static final int input_correct_phone = 2131230969;

        public static final int input_phone_code = 2131230976;

        public static final int instant_login = 2131230941;

        public static final int intent_chat = 2131230924;
        public static final int internal_url_unsurpport = 2131231593;
        public static final int invite_friends = 2131231623;

        public static final int key_words = 2131231432;

        public static final int less_12 = 2131231439;

        public static final int leve_score = 2131231200;

        public static final int life = 2131231519;

        public static final int life_credit_level = 2131231521;
        public static final int life_essential = 2131231518;
        public static final int life_post_standard = 2131231523;
        public static final int life_privacy = 2131231522;

        public static final int loading = 2131231455;
        public static final int loading_fail = 2131231456;

        public static final int loading_failed = 2131230864;

        public static final int loading_none = 2131230859;

        public static final int loading_none_my_article = 2131230863;

        public static final int loading_none_my_collect = 2131230862;
        public static final int loading_none_my_post = 2131230860;

        public static final int loading_none_my_reply = 2131230861;

        public static final int loading_on = 2131230857;

        public static final int loading_success = 2131230858;

        public static final int locate_fail_action = 2131231580;
        public static final int locate_fail_tips = 2131231581;
        public static final int locate_fail_tips1 = 2131231582;
        public static final int login = 2131230940;
        public static final int login_bind_phone_cancel = 2131231021;
        public static final int login_bind_phone_fail = 2131231023;

        public static final int login_bind_phone_has_bind_ret44 = 2131231026;

        public static final int login_bind_phone_input_error = 2131231022;
        public static final int login_bind_phone_success = 2131231024;

        public static final int login_code_ret45 = 2131231027;
        public static final int login_dialog_tip = 2131230942;

        public static final int login_fail = 2131230959;

        public static final int login_in_progress = 2131230954;

        public static final int login_input_password = 2131230965;

        public static final int login_quick_txt = 2131231025;

        public static final int login_reset_passwd = 2131231003;
        public static final int login_set_passwd = 2131231002;

        public static final int login_unregister_tip = 2131230963;
        public static final int logout = 2131230957;
        public static final int love_achievement = 2131231205;
        public static final int love_cnt = 2131231202;
        public static final int love_news = 2131231485;
        public static final int love_period = 2131231189;
        public static final int message = 2131231468;
        public static final int message_delete = 2131231473;
        public static final int message_friend_request = 2131231039;
        public static final int message_gms = 2131231180;

        public static final int message_gms_tip = 2131231181;
        public static final int message_heart = 2131231478;

        public static final int message_nothing_text_tips = 2131231472;

        public static final int message_period = 2131231184;

        public static final int message_period_tip = 2131231185;

        public static final int message_pillow_talk = 2131231182;

        public static final int message_pillow_talk_tip = 2131231183;
        public static final int message_remind_sound = 2131231186;
        public static final int message_remind_tip = 2131231188;
        public static final int message_remind_vibratile = 2131231187;
        public static final int message_reply_null_tips = 2131231568;
        public static final int message_setting = 2131231179;
        public static final int mfr_accept_it = 2131231040;
        public static final int mfr_accept_succ = 2131231058;
        public static final int mfr_accepted = 2131231041;
        public static final int mfr_add_to_black_list = 2131231043;
        public static final int mfr_add_to_black_list_succ = 2131231061;
        public static final int mfr_alert_cancel = 2131231070;
        public static final int mfr_alert_msg_accept = 2131231074;
        public static final int mfr_alert_msg_black = 2131231071;
        public static final int mfr_alert_msg_clear = 2131231073;
        public static final int mfr_alert_msg_ignore = 2131231059;
        public static final int mfr_alert_msg_report = 2131231072;
        public static final int mfr_alert_ok = 2131231069;
        public static final int mfr_already_friend = 2131231054;
        public static final int mfr_black_text = 2131231045;
        public static final int mfr_clear_fail = 2131231067;
        public static final int mfr_clear_null = 2131231068;
        public static final int mfr_clear_succ = 2131231066;
        public static final int mfr_delete_head = 2131231047;
        public static final int mfr_ignore_head = 2131231044;
        public static final int mfr_ignore_succ = 2131231060;
        public static final int mfr_ignore_tail = 2131231048;
        public static final int mfr_in_your_black_list = 2131231057;
        public static final int mfr_no_more_msg = 2131231042;
        public static final int mfr_not_accept_request = 2131231049;
        public static final int mfr_null_tips = 2131231563;
        public static final int mfr_operate_fail = 2131231062;
        public static final int mfr_other_friend_limit = 2131231053;
        public static final int mfr_own_friend_limit = 2131231052;
        public static final int mfr_rejected_by_other = 2131231055;
        public static final int mfr_rejected_by_sys = 2131231056;
        public static final int mfr_report_fail = 2131231064;
        public static final int mfr_report_repeat = 2131231065;
        public static final int mfr_report_succ = 2131231063;
        public static final int mfr_report_text = 2131231046;
        public static final int mfr_send_desc = 2131231030;
        public static final int mfr_send_recorde_again = 2131231032;
        public static final int mfr_send_recorde_connect_fail = 2131231036;
        public static final int mfr_send_recorde_not_done = 2131231034;
        public static final int mfr_send_recorde_over_length = 2131231035;
        public static final int mfr_send_recorde_say = 2131231037;
        public static final int mfr_send_recorde_short = 2131231033;
        public static final int mfr_send_recorde_start = 2131231031;
        public static final int mfr_send_recorde_succ = 2131231038;
        public static final int mfr_send_recorde_title = 2131231029;
        public static final int mfr_send_txt_title = 2131231028;
        public static final int mine = 2131231075;
        public static final int mine_collection = 2131231080;
        public static final int mine_collection_null_tips = 2131231574;
        public static final int mine_custom_host = 2131231596;
        public static final int mine_recommend = 2131231595;

        public static final int mine_feedback = 2131231084;
        public static final int mine_float_share_content = 2131231323;
        public static final int mine_friend = 2131231078;
        public static final int mine_friend_nofriend = 2131231560;
        public static final int mine_friend_null_tips = 2131231571;
        public static final int mine_get_info_fail = 2131231086;
        public static final int mine_get_latest_info = 2131231087;
        public static final int mine_group = 2131231090;
        public static final int mine_help = 2131231083;
        public static final int mine_index_my_frinds = 2131231192;
        public static final int mine_index_my_zone = 2131231194;
        public static final int mine_index_share = 2131231193;
        public static final int mine_info = 2131231082;
        public static final int mine_mutual_friend = 2131231092;
        public static final int mine_mutual_friend_click_to_refresh = 2131231094;

        public static final int mine_mutual_friend_null = 2131231093;

        public static final int mine_period = 2131231081;

        public static final int mine_post = 2131231079;

        public static final int mine_post_standard = 2131231088;

        public static final int mine_shop = 2131231089;

        public static final int mine_shopping = 2131231091;

        public static final int mine_speedch_post_null_tips = 2131231572;

        public static final int mine_speedch_reply_null_tips = 2131231573;

        public static final int mine_topic_attented_tips = 2131231576;

        public static final int mine_topic_createed_null_tips = 2131231575;

        public static final int more = 2131231462;

        public static final int mpt_connect_btn = 2131231475;

        public static final int mpt_connect_question = 2131231476;

        public static final int mpt_connect_solve = 2131231477;
        public static final int msg_friend_request = 2131231474;
        public static final int msg_pillow_delete_content = 2131231051;
        public static final int msg_size_max = 2131231050;
        public static final int mycollection_tip_deleted_failed = 2131230882;
        public static final int mycollection_tip_deleted_success = 2131230881;
        public static final int mycollection_tip_postdeleted = 2131230879;
        public static final int mycollection_tip_postmissing = 2131230880;
        public static final int mycollection_title = 2131230875;
        public static final int mycollection_title_tab1 = 2131230877;
        public static final int mycollection_title_tab2 = 2131230878;
        public static final int myfriend_title = 2131230876;
        public static final int myspeech_msg_post_deleted = 2131230869;
        public static final int myspeech_msg_post_missing = 2131230870;
        public static final int myspeech_tip_deleted_failed = 2131230872;
        public static final int myspeech_tip_deleted_reply_failed = 2131230874;
        public static final int myspeech_tip_deleted_reply_success = 2131230873;
        public static final int myspeech_tip_deleted_success = 2131230871;
        public static final int myspeech_title = 2131230866;
        public static final int myspeech_title_tab1 = 2131230867;
        public static final int myspeech_title_tab2 = 2131230868;
        public static final int network_not_connected = 2131231457;

        public static final int next = 2131231461;

        public static final int nick = 2131231438;
        public static final int nothing = 2131231429;

        public static final int null_reply = 2131231615;
        public static final int null_tips_normal = 2131231577;
        public static final int ok = 2131231451;

        public static final int passwd_again_input_hint = 2131230945;

        public static final int passwd_contain_space = 2131231008;
        public static final int passwd_input_hint = 2131230944;

        public static final int passwd_please_input = 2131231004;

        public static final int passwd_reset_in_progress = 2131231007;

        public static final int passwd_reset_succ = 2131231006;

        public static final int passwd_too_short = 2131231005;

        public static final int password = 2131231440;

        public static final int period_all_days = 2131231227;

        public static final int period_analyze = 2131231232;

        public static final int period_analyze_all_days = 2131231235;

        public static final int period_analyze_begin = 2131231233;
        public static final int period_analyze_duration_day = 2131231234;
        public static final int period_average = 2131231236;
        public static final int period_before_day = 2131231225;
        public static final int period_calendar_detail = 2131231217;
        public static final int period_detail_begin = 2131231239;
        public static final int period_detail_cannt_record = 2131231249;

        public static final int period_detail_cant_cancel = 2131231245;

        public static final int period_detail_cant_set_end = 2131231247;

        public static final int period_detail_explain = 2131231248;

        public static final int period_detail_not_remember = 2131231246;

        public static final int period_detail_period_often = 2131231244;
        public static final int period_detail_record = 2131231238;

        public static final int period_detail_stop = 2131231240;

        public static final int period_detail_symptom_add = 2131231242;

        public static final int period_detail_symptom_record = 2131231241;
        public static final int period_detail_symptom_update = 2131231243;
        public static final int period_duration_days = 2131231226;
        public static final int period_edit_tips_title = 2131231224;
        public static final int period_edit_title = 2131231223;
        public static final int period_explain_all_days = 2131231231;
        public static final int period_explain_before_day = 2131231229;
        public static final int period_explain_duration_days = 2131231230;
        public static final int period_help_explain = 2131231222;
        public static final int period_helper = 2131231481;

        public static final int period_index_coming = 2131231215;
    }
}
