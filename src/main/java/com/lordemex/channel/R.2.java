package com.lordemex.channel;

public final class R {

    public static final class string {
        public static final int pull_to_refresh_from_bottom_pull_label=0x7f090003;

        public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f090004;

        public static final int pull_to_refresh_from_bottom_release_label=0x7f090005;

        public static final int pull_to_refresh_pull_label=0x7f090000;

        public static final int pull_to_refresh_refreshing_label=0x7f090001;

        public static final int pull_to_refresh_release_label=0x7f090002;

        public static final int pull_to_refresh_tap_label=0x7f09018f;

        public static final int alisdk_message_704_type = 0x7f09006c;

        public static final int alisdk_message_705_action = 0x7f09006d;

        public static final int alisdk_message_705_message = 0x7f09006e;

        public static final int alisdk_message_705_type = 0x7f09006f;

        public static final int alisdk_message_951_action = 0x7f090070;

        public static final int alisdk_message_951_message = 0x7f090071;

        public static final int alisdk_message_951_name = 0x7f090072;

        public static final int alisdk_message_951_type = 0x7f090073;

        public static final int alisdk_message_952_action = 0x7f090074;

        public static final int alisdk_message_952_message = 0x7f090075;

        public static final int alisdk_message_952_name = 0x7f090076;

        public static final int alisdk_message_952_type = 0x7f090077;

        public static final int aliwx_add_friend = 0x7f090078;

        public static final int aliwx_add_friend_processing = 0x7f090079;

        public static final int aliwx_aliwangwang = 0x7f09007a;

        public static final int aliwx_app_name = 0x7f09007b;

        public static final int aliwx_at_message_all_read = 0x7f09007c;

        public static final int aliwx_at_message_all_unread = 0x7f09007d;

        public static final int aliwx_at_message_at_again = 0x7f09007e;

        public static final int aliwx_at_message_detail_title = 0x7f09007f;

        public static final int aliwx_at_message_mark_all_read = 0x7f090080;

        public static final int aliwx_at_message_read = 0x7f090081;

        public static final int aliwx_at_message_read_time = 0x7f090082;

        public static final int aliwx_at_message_read_unread = 0x7f090083;

        public static final int aliwx_at_message_receive = 0x7f090084;

        public static final int aliwx_at_message_receive_title_read = 0x7f090085;

        public static final int aliwx_at_message_receive_title_unread = 0x7f090086;

        public static final int aliwx_at_message_send = 0x7f090087;

        public static final int aliwx_at_message_title = 0x7f090088;

        public static final int aliwx_at_message_unread = 0x7f090089;

        public static final int aliwx_at_msg_notify = 0x7f09008a;

        public static final int aliwx_at_msg_unread_count = 0x7f09008b;

        public static final int aliwx_back = 0x7f09008c;

        public static final int aliwx_blacklist_send_msg_toast = 0x7f09008d;

        public static final int aliwx_buy = 0x7f09008e;

        public static final int aliwx_camera_fail = 0x7f09008f;

        public static final int aliwx_cancel = 0x7f090090;

        public static final int aliwx_cannot_launch_album = 0x7f090091;

        public static final int aliwx_cannot_launch_video = 0x7f090092;

        public static final int aliwx_chatting_msg_cleared = 0x7f090093;

        public static final int aliwx_check_code_and = 0x7f090094;

        public static final int aliwx_check_code_cancel = 0x7f090095;

        public static final int aliwx_check_code_change = 0x7f090096;

        public static final int aliwx_check_code_click = 0x7f090097;

        public static final int aliwx_check_code_complete = 0x7f090098;

        public static final int aliwx_check_code_fail = 0x7f090099;

        public static final int aliwx_checkcode_fail = 0x7f09009a;

        public static final int aliwx_checkcode_success = 0x7f09009b;

        public static final int aliwx_clear_chatting_msg = 0x7f09009c;

        public static final int aliwx_cloud_chat_pwd_hint = 0x7f09009d;

        public static final int aliwx_cloud_msg_mention = 0x7f09009e;

        public static final int aliwx_cloud_password_hint = 0x7f09009f;

        public static final int aliwx_confirm = 0x7f0900a0;

        public static final int aliwx_conversation_cancel_top = 0x7f0900a1;

        public static final int aliwx_conversation_del = 0x7f0900a2;

        public static final int aliwx_conversation_list_empty = 0x7f0900a3;

        public static final int aliwx_conversation_title = 0x7f0900a4;

        public static final int aliwx_conversation_top = 0x7f0900a5;

        public static final int aliwx_conversation_top_fail_tip = 0x7f0900a6;

        public static final int aliwx_copy = 0x7f0900a7;

        public static final int aliwx_default_time = 0x7f0900a8;

        public static final int aliwx_del_message = 0x7f0900a9;

        public static final int aliwx_do_not_prompt_any_more = 0x7f0900aa;

        public static final int aliwx_download_image_failed = 0x7f0900ab;

        public static final int aliwx_download_original = 0x7f0900ac;

        public static final int aliwx_download_original_fail = 0x7f0900ad;

        public static final int aliwx_download_original_success = 0x7f0900ae;

        public static final int aliwx_download_original_with_size = 0x7f0900af;

        public static final int aliwx_draft_notify = 0x7f0900b0;

        public static final int aliwx_file_read_err = 0x7f0900b1;

        public static final int aliwx_finish = 0x7f0900b2;

        public static final int aliwx_first_new_msg_notify = 0x7f0900b3;

        public static final int aliwx_forget_cloud_password = 0x7f0900b4;

        public static final int aliwx_forward = 0x7f0900b5;

        public static final int aliwx_freight = 0x7f0900b6;

        public static final int aliwx_friend_search = 0x7f0900b7;

        public static final int aliwx_goods_offline = 0x7f0900b8;

        public static final int aliwx_goto_chat_list_bottom = 0x7f0900b9;

        public static final int aliwx_goto_chat_list_bottom_with_unread_msg = 0x7f0900ba;

        public static final int aliwx_goto_chat_list_bottom_with_unread_msg_m = 0x7f0900bb;

        public static final int aliwx_image_ls_indicator = 0x7f0900bc;

        public static final int aliwx_image_save_fail = 0x7f0900bd;

        public static final int aliwx_image_saved = 0x7f0900be;

        public static final int aliwx_insert_sdcard = 0x7f0900bf;

        public static final int aliwx_last_update_time = 0x7f0900c0;

        public static final int aliwx_loading = 0x7f0900c1;

        public static final int aliwx_mark_all_at_msg_read_failed = 0x7f0900c2;

        public static final int aliwx_mark_all_at_msg_read_success = 0x7f0900c3;

        public static final int aliwx_message_already_destroy = 0x7f0900c4;

        public static final int aliwx_message_receiving = 0x7f0900c5;

        public static final int aliwx_message_will_destroy = 0x7f0900c6;

        public static final int aliwx_more = 0x7f0900c7;

        public static final int aliwx_more_function = 0x7f0900c8;

        public static final int aliwx_move_cancel_toast = 0x7f0900c9;

        public static final int aliwx_msg_empty = 0x7f0900ca;

        public static final int aliwx_msg_not_support = 0x7f0900cb;

        public static final int aliwx_multi_delete_image_title = 0x7f0900cc;

        public static final int aliwx_multi_image_brower = 0x7f0900cd;

        public static final int aliwx_net_null = 0x7f0900ce;

        public static final int aliwx_net_null_setting = 0x7f0900cf;

        public static final int aliwx_no_enough_sdcard_size = 0x7f0900d0;

        public static final int aliwx_no_microphone_permission_alert_message = 0x7f0900d1;

        public static final int aliwx_no_microphone_permission_alert_title = 0x7f0900d2;

        public static final int aliwx_no_more_at_msg_context = 0x7f0900d3;

        public static final int aliwx_no_support_photo = 0x7f0900d4;

        public static final int aliwx_no_ww_friend = 0x7f0900d5;

        public static final int aliwx_now_price = 0x7f0900d6;

        public static final int aliwx_null_image = 0x7f0900d7;

        public static final int aliwx_origin_price = 0x7f0900d8;

        public static final int aliwx_packageTime = 0x7f0900d9;

        public static final int aliwx_password_invalid = 0x7f0900da;

        public static final int aliwx_picture_mark = 0x7f0900db;

        public static final int aliwx_preview = 0x7f0900dc;

        public static final int aliwx_profile_account = 0x7f0900dd;

        public static final int aliwx_public_account_update_tip = 0x7f0900de;

        public static final int aliwx_pull_to_refresh_contact_pull_label = 0x7f0900df;

        public static final int aliwx_pull_to_refresh_contact_release_label = 0x7f0900e0;

        public static final int aliwx_pull_to_refresh_friend_pull_label = 0x7f0900e1;

        public static final int aliwx_pull_to_refresh_from_bottom_pull_label = 0x7f0900e2;

        public static final int aliwx_pull_to_refresh_from_bottom_refreshing_label = 0x7f0900e3;

        public static final int aliwx_pull_to_refresh_from_bottom_release_label = 0x7f0900e4;

        public static final int aliwx_pull_to_refresh_pull_label = 0x7f0900e5;

        public static final int aliwx_pull_to_refresh_refreshing_label = 0x7f0900e6;

        public static final int aliwx_pull_to_refresh_release_label = 0x7f0900e7;

        public static final int aliwx_pull_to_refresh_tribe_members_pull_label = 0x7f0900e8;

        public static final int aliwx_pull_to_refresh_tribe_members_refreshing_label = 0x7f0900e9;

        public static final int aliwx_pull_to_refresh_tribe_members_release_label = 0x7f0900ea;

        public static final int aliwx_pull_up_to_load_more_at_msg_loading = 0x7f0900eb;

        public static final int aliwx_pull_up_to_load_more_at_msg_pull = 0x7f0900ec;

        public static final int aliwx_pull_up_to_load_more_at_msg_release = 0x7f0900ed;

        public static final int aliwx_re_send = 0x7f0900ee;

        public static final int aliwx_re_send_msg = 0x7f0900ef;

        public static final int aliwx_re_sync_msg = 0x7f0900f0;

        public static final int aliwx_receiver_again = 0x7f0900f1;

        public static final int aliwx_record_time = 0x7f0900f2;

        public static final int aliwx_record_too_short = 0x7f0900f3;

        public static final int aliwx_record_video_fail = 0x7f0900f4;

        public static final int aliwx_refresh_fail = 0x7f0900f5;

        public static final int aliwx_refresh_success = 0x7f0900f6;

        public static final int aliwx_release_stop_record = 0x7f0900f7;

        public static final int aliwx_releast_send = 0x7f0900f8;

        public static final int aliwx_reload_again = 0x7f0900f9;

        public static final int aliwx_remark_name = 0x7f0900fa;

        public static final int aliwx_reply_bar_album = 0x7f0900fb;

        public static final int aliwx_reply_bar_camera = 0x7f0900fc;

        public static final int aliwx_reply_bar_video = 0x7f0900fd;

        public static final int aliwx_res_version = 0x7f0900fe;

        public static final int aliwx_rmb_character = 0x7f0900ff;

        public static final int aliwx_save = 0x7f090100;

        public static final int aliwx_save_image = 0x7f090101;

        public static final int aliwx_search = 0x7f090102;

        public static final int aliwx_search_friend_hint = 0x7f090103;

        public static final int aliwx_search_friend_not_found = 0x7f090104;

        public static final int aliwx_search_friend_not_found_message = 0x7f090105;

        public static final int aliwx_search_friend_processing = 0x7f090106;

        public static final int aliwx_search_text_hint = 0x7f090107;

        public static final int aliwx_send = 0x7f090108;

        public static final int aliwx_send_at_all_message_read = 0x7f090109;

        public static final int aliwx_send_at_all_message_unread = 0x7f09010a;

        public static final int aliwx_send_at_message_read = 0x7f09010b;

        public static final int aliwx_send_at_message_see_detail = 0x7f09010c;

        public static final int aliwx_send_at_message_unread = 0x7f09010d;

        public static final int aliwx_send_at_msg_detail_at_again = 0x7f09010e;

        public static final int aliwx_send_at_msg_detail_content = 0x7f09010f;

        public static final int aliwx_send_at_msg_detail_read = 0x7f090110;

        public static final int aliwx_send_at_msg_detail_unread = 0x7f090111;

        public static final int aliwx_send_msg = 0x7f090112;

        public static final int aliwx_send_original = 0x7f090113;

        public static final int aliwx_send_url = 0x7f090114;

        public static final int aliwx_sender_inputing = 0x7f090115;

        public static final int aliwx_sender_selecting_picture = 0x7f090116;

        public static final int aliwx_sender_speaking = 0x7f090117;

        public static final int aliwx_server_unconnected = 0x7f090118;

        public static final int aliwx_setting_hint = 0x7f090119;

        public static final int aliwx_smily_tao = 0x7f09011a;

        public static final int aliwx_smily_ww = 0x7f09011b;

        public static final int aliwx_speak_toast = 0x7f09011c;

        public static final int aliwx_start = 0x7f09011d;

        public static final int aliwx_start_camera_error = 0x7f09011e;

        public static final int aliwx_sync_failed = 0x7f09011f;

        public static final int aliwx_sync_success = 0x7f090120;

        public static final int aliwx_title_back = 0x7f090121;

        public static final int aliwx_tribe_at_notification_tip = 0x7f090122;

        public static final int aliwx_tribe_normal_notification_tip = 0x7f090123;

        public static final int aliwx_ttid = 0x7f090124;

        public static final int aliwx_ttid_check_url = 0x7f090125;

        public static final int aliwx_ungroup = 0x7f090126;

        public static final int aliwx_unread_noti = 0x7f090127;

        public static final int aliwx_update_client_info_url = 0x7f090128;

        public static final int aliwx_updating_messsage = 0x7f090129;

        public static final int aliwx_ww_unread_noti2 = 0x7f09012a;

        public static final int aliwx_ww_unread_noti3 = 0x7f09012b;

        public static final int app_key = 0x7f09012c;

        public static final int app_name = 0x7f09012d;

        public static final int clear_log = 0x7f09012e;

        public static final int com_facebook_dialogloginactivity_ok_button = 0x7f09012f;

        public static final int com_facebook_image_download_unknown_error = 0x7f090130;

        public static final int com_facebook_internet_permission_error_message = 0x7f090131;

        public static final int com_facebook_internet_permission_error_title = 0x7f090132;

        public static final int com_facebook_like_button_liked = 0x7f090133;

        public static final int com_facebook_like_button_not_liked = 0x7f090134;

        public static final int com_facebook_loading = 0x7f090135;

        public static final int com_facebook_loginview_cancel_action = 0x7f090136;

        public static final int com_facebook_loginview_log_in_button = 0x7f090137;

        public static final int com_facebook_loginview_log_in_button_long = 0x7f090138;

        public static final int com_facebook_loginview_log_out_action = 0x7f090139;

        public static final int com_facebook_loginview_log_out_button = 0x7f09013a;

        public static final int com_facebook_loginview_logged_in_as = 0x7f09013b;

        public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f09013c;

        public static final int com_facebook_requesterror_password_changed = 0x7f09013d;

        public static final int com_facebook_requesterror_permissions = 0x7f09013e;

        public static final int com_facebook_requesterror_reconnect = 0x7f09013f;

        public static final int com_facebook_send_button_text = 0x7f090140;

        public static final int com_facebook_share_button_text = 0x7f090141;

        public static final int com_facebook_tooltip_default = 0x7f090142;

        public static final int com_taobao_tae_sdk_alert_message = 0x7f090143;

        public static final int com_taobao_tae_sdk_back_message = 0x7f090144;

        public static final int com_taobao_tae_sdk_close_message = 0x7f090145;

        public static final int com_taobao_tae_sdk_loading_progress_message = 0x7f090146;

        public static final int com_taobao_tae_sdk_more_message = 0x7f090147;

        public static final int com_taobao_tae_sdk_network_not_available_message = 0x7f090148;

        public static final int com_taobao_tae_sdk_system_exception = 0x7f090149;

        public static final int com_taobao_tae_sdk_web_view_activity_basewebviewactivity_strings_menulist_copy = 0x7f09014a;

        public static final int com_taobao_tae_sdk_web_view_activity_feedback_strings_titlebar_title = 0x7f09014b;

        public static final int com_taobao_tae_sdk_web_view_activity_sendfeedback_strings_email_edit = 0x7f09014c;

        public static final int com_taobao_tae_sdk_web_view_activity_sendfeedback_strings_feedback_edit = 0x7f09014d;

        public static final int com_taobao_tae_sdk_web_view_activity_sendfeedback_strings_feedback_feedbackcomplete = 0x7f09014e;

        public static final int com_taobao_tae_sdk_web_view_activity_sendfeedback_strings_feedback_invalidcontact = 0x7f09014f;

        public static final int com_taobao_tae_sdk_web_view_activity_sendfeedback_strings_feedback_invalidcontent = 0x7f090150;

        public static final int com_taobao_tae_sdk_web_view_activity_sendfeedback_strings_feedback_maximages = 0x7f090151;

        public static final int com_taobao_tae_sdk_web_view_activity_sendfeedback_strings_feedback_nocontact = 0x7f090152;

        public static final int com_taobao_tae_sdk_web_view_activity_sendfeedback_strings_feedback_nocontent = 0x7f090153;

        public static final int com_taobao_tae_sdk_web_view_activity_sendfeedback_strings_feedback_nowifi = 0x7f090154;

        public static final int define_roundedimageview = 0x7f090155;

        public static final int flickr_content = 0x7f090156;

        public static final int flickr_no_client = 0x7f090157;

        public static final int flickr_no_content = 0x7f090158;

        public static final int flickr_showword = 0x7f090159;

        public static final int float_ball_description = 0x7f09015a;

        public static final int foursquare_content = 0x7f09015b;

        public static final int foursquare_no_client = 0x7f09015c;

        public static final int foursquare_showword = 0x7f09015d;

        public static final int generic_error = 0x7f09015e;

        public static final int generic_server_down = 0x7f09015f;

        public static final int jpush_key = 0x7f090160;

        public static final int kakao_content = 0x7f090161;

        public static final int kakao_no_client = 0x7f090162;

        public static final int kakao_no_content = 0x7f090163;

        public static final int kakao_showword = 0x7f090164;

        public static final int library_roundedimageview_author = 0x7f090165;

        public static final int library_roundedimageview_authorWebsite = 0x7f090166;

        public static final int library_roundedimageview_isOpenSource = 0x7f090167;

        public static final int library_roundedimageview_libraryDescription = 0x7f090168;

        public static final int library_roundedimageview_libraryName = 0x7f090169;

        public static final int library_roundedimageview_libraryVersion = 0x7f09016a;

        public static final int library_roundedimageview_libraryWebsite = 0x7f09016b;

        public static final int library_roundedimageview_licenseId = 0x7f09016c;

        public static final int library_roundedimageview_repositoryLink = 0x7f09016d;

        public static final int line_content = 0x7f09016e;

        public static final int line_no_client = 0x7f09016f;

        public static final int line_no_content = 0x7f090170;

        public static final int line_showword = 0x7f090171;

        public static final int linkedin_content = 0x7f090172;

        public static final int linkedin_no_client = 0x7f090173;

        public static final int linkedin_showword = 0x7f090174;

        public static final int log_name = 0x7f090175;

        public static final int log_name_hint = 0x7f090176;

        public static final int messenger_send_button_text = 0x7f090177;

        public static final int network_disconnected_state = 0x7f090178;

        public static final int no_internet = 0x7f090179;

        public static final int pocket_content = 0x7f09017a;

        public static final int pocket_no_client = 0x7f09017b;

        public static final int pocket_showword = 0x7f09017c;

        public static final int publish = 0x7f09017d;

        public static final int publish_buy_goods = 0x7f09017e;

        public static final int publish_goods_city = 0x7f09017f;

        public static final int publish_goods_collect_item_time = 0x7f090180;

        public static final int publish_goods_collect_time = 0x7f090181;

        public static final int publish_goods_content = 0x7f090182;

        public static final int publish_goods_content_hint = 0x7f090183;

        public static final int publish_goods_count = 0x7f090184;

        public static final int publish_goods_count_hint = 0x7f090185;

        public static final int publish_goods_discount = 0x7f090186;

        public static final int publish_goods_discount_hint = 0x7f090187;

        public static final int publish_goods_item_time = 0x7f090188;

        public static final int publish_goods_price = 0x7f090189;

        public static final int publish_goods_price_hint = 0x7f09018a;

        public static final int publish_goods_time = 0x7f09018b;

        public static final int publish_goods_title = 0x7f09018c;

        public static final int publish_goods_title_hint = 0x7f09018d;

        public static final int publish_sell_goods = 0x7f09018e;

        public static final int tab_text_cou = 0x7f090190;

        public static final int tab_text_main = 0x7f090191;

        public static final int tab_text_mine = 0x7f090192;

        public static final int tab_text_new = 0x7f090193;

        public static final int tumblr_content = 0x7f090194;

        public static final int tumblr_no_client = 0x7f090195;

        public static final int tumblr_no_content = 0x7f090196;

        public static final int tumblr_showword = 0x7f090197;

        public static final int umeng_appkey = 0x7f090198;

        public static final int umeng_example_home_btn_plus = 0x7f090199;

        public static final int umeng_message_secret = 0x7f09019a;

        public static final int umeng_socialize_back = 0x7f09019b;

        public static final int umeng_socialize_cancel_btn_str = 0x7f09019c;

        public static final int umeng_socialize_comment = 0x7f09019d;

        public static final int umeng_socialize_comment_detail = 0x7f09019e;

        public static final int umeng_socialize_content_hint = 0x7f09019f;

        public static final int umeng_socialize_female = 0x7f0901a0;

        public static final int umeng_socialize_friends = 0x7f0901a1;

        public static final int umeng_socialize_laiwang_default_content = 0x7f0901a2;

        public static final int umeng_socialize_login = 0x7f0901a3;

        public static final int umeng_socialize_login_qq = 0x7f0901a4;

        public static final int umeng_socialize_mail = 0x7f0901a5;

        public static final int umeng_socialize_male = 0x7f0901a6;

        public static final int umeng_socialize_msg_hor = 0x7f0901a7;

        public static final int umeng_socialize_msg_min = 0x7f0901a8;

        public static final int umeng_socialize_msg_sec = 0x7f0901a9;

        public static final int umeng_socialize_near_At = 0x7f0901aa;

        public static final int umeng_socialize_network_break_alert = 0x7f0901ab;

        public static final int umeng_socialize_send = 0x7f0901ac;

        public static final int umeng_socialize_send_btn_str = 0x7f0901ad;

        public static final int umeng_socialize_share = 0x7f0901ae;

        public static final int umeng_socialize_share_content = 0x7f0901af;

        public static final int umeng_socialize_sina = 0x7f0901b0;

        public static final int umeng_socialize_sms = 0x7f0901b1;

        public static final int umeng_socialize_text_add_custom_platform = 0x7f0901b2;

        public static final int umeng_socialize_text_alipay_key = 0x7f0901b3;

        public static final int umeng_socialize_text_authorize = 0x7f0901b4;

        public static final int umeng_socialize_text_choose_account = 0x7f0901b5;

        public static final int umeng_socialize_text_comment_hint = 0x7f0901b6;

        public static final int umeng_socialize_text_dingding_key = 0x7f0901b7;

        public static final int umeng_socialize_text_douban_key = 0x7f0901b8;

        public static final int umeng_socialize_text_dropbox_key = 0x7f0901b9;

        public static final int umeng_socialize_text_evernote_key = 0x7f0901ba;

        public static final int umeng_socialize_text_facebook_key = 0x7f0901bb;

        public static final int umeng_socialize_text_facebookmessager_key = 0x7f0901bc;

        public static final int umeng_socialize_text_flickr_key = 0x7f0901bd;

        public static final int umeng_socialize_text_foursquare_key = 0x7f0901be;

        public static final int umeng_socialize_text_friend_list = 0x7f0901bf;

        public static final int umeng_socialize_text_googleplus_key = 0x7f0901c0;

        public static final int umeng_socialize_text_instagram_key = 0x7f0901c1;

        public static final int umeng_socialize_text_kakao_key = 0x7f0901c2;

        public static final int umeng_socialize_text_laiwang_dynamic_key = 0x7f0901c3;

        public static final int umeng_socialize_text_laiwang_key = 0x7f0901c4;

        public static final int umeng_socialize_text_laiwangdynamic_key = 0x7f0901c5;

        public static final int umeng_socialize_text_line_key = 0x7f0901c6;

        public static final int umeng_socialize_text_linkedin_key = 0x7f0901c7;

        public static final int umeng_socialize_text_loading_message = 0x7f0901c8;

        public static final int umeng_socialize_text_login_fail = 0x7f0901c9;

        public static final int umeng_socialize_text_more_key = 0x7f0901ca;

        public static final int umeng_socialize_text_pinterest_key = 0x7f0901cb;
    }
}
