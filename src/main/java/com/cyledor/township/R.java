package com.cyledor.township;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int ck_errorinfo_solid_grey = 0x7f05002c;
        public static final int ck_errorinfo_stroke_grey = 0x7f05002d;
    }

    public static final class drawable {
        private drawable() {}

        public static final int beauty_candy_carousel = 0x7f070058;
        public static final int beauty_coral_garden = 0x7f070059;
        public static final int bg_custom_dialog = 0x7f07005a;
        public static final int bg_errorinfo = 0x7f07005b;           
        public static final int bs_bg = 0x7f07005e;
        public static final int bs_bg_item = 0x7f07005f;
        public static final int bs_bg_wait = 0x7f070060;
        public static final int bs_btn_bought = 0x7f070061;
        public static final int bs_btn_buy12 = 0x7f070062;
        public static final int bs_btn_buy120 = 0x7f070063;
        public static final int bs_btn_buy18 = 0x7f070064;
        public static final int bs_btn_buy30 = 0x7f070065;
        public static final int bs_btn_buy42 = 0x7f070066;
        public static final int bs_btn_buy6 = 0x7f070067;
        public static final int bs_btn_buy60 = 0x7f070068;
        public static final int bs_image_beauty = 0x7f070069;
        public static final int bs_image_leftmoney = 0x7f07006a;
        public static final int bs_image_mat = 0x7f07006b;
        public static final int bs_image_rightmoney = 0x7f07006c;
        public static final int bs_image_sale10 = 0x7f07006d;
        public static final int bs_image_sale20 = 0x7f07006e;
        public static final int bs_image_sale30 = 0x7f07006f;
        public static final int bs_image_sale40 = 0x7f070070;
        public static final int bs_image_sale50 = 0x7f070071;      
        public static final int btn_dialog_focus = 0x7f070076;
        public static final int btn_dialog_normal = 0x7f070077;
        public static final int btn_gray = 0x7f070078;
        public static final int btn_green = 0x7f070079;
        public static final int btn_yellow_focus = 0x7f07007e;
        public static final int btn_yellow_normal = 0x7f07007f;
        public static final int devicecode = 0x7f070083;

        public static final int ic_smallcash = 0x7f0700ca;
        
        public static final int jellybounce = 0x7f0700cd;
        public static final int mc_5cash = 0x7f070225;
        public static final int mc_5cash_gray = 0x7f070226;
        public static final int mc_bg_common_big = 0x7f070227;
        public static final int mc_bg_common_small = 0x7f070228;
        public static final int mc_bg_common_small1 = 0x7f070229;
        public static final int mc_bg_no_purchase = 0x7f07022a;
        public static final int mc_bg_purchase = 0x7f07022b;
        public static final int mc_btn_buy = 0x7f07022c;
        public static final int mc_buy_text = 0x7f07022d;
        public static final int mc_close = 0x7f07022e;
        public static final int mc_coin = 0x7f07022f;
        public static final int mc_forever_buy = 0x7f070230;
        public static final int mc_forever_buy_text = 0x7f070231;
        public static final int mc_forever_coin = 0x7f070232;
        public static final int mc_forever_introduce = 0x7f070233;
        public static final int mc_forever_no_buy_text = 0x7f070234;
        public static final int mc_forever_privilege = 0x7f070235;
        public static final int mc_forever_wait = 0x7f070236;
        public static final int mc_introduce = 0x7f070237;
        public static final int mc_no_buy_text = 0x7f070238;
        public static final int mc_purchase = 0x7f070239;
        public static final int mc_renew = 0x7f07023a;
        public static final int plugin_btn_close = 0x7f070248;
        public static final int qk_game_load01 = 0x7f07024c;
        public static final int qk_game_load02 = 0x7f07024d;
        public static final int qk_game_load03 = 0x7f07024e;
        public static final int qk_game_load04 = 0x7f07024f;
        public static final int qk_game_load05 = 0x7f070250;
        public static final int qk_game_load06 = 0x7f070251;
        public static final int qk_game_load07 = 0x7f070252;
        public static final int qk_game_load08 = 0x7f070253;
        public static final int qk_game_loadbg = 0x7f070254;
        public static final int qk_game_loading = 0x7f070255;
        public static final int ratgarden_jump = 0x7f070257;

        public static final int sel_btn_dialog = 0x7f070258;
        public static final int sel_btn_yellow = 0x7f070259;
        public static final int shooting_rescue = 0x7f07025b;
        public static final int specialbeauty_aquarium = 0x7f07025c;
        public static final int specialbeauty_bathyscaphdive = 0x7f07025d;
        public static final int specialbeauty_ice_cream_cafe = 0x7f07025e;

        public static final int splash_health = 0x7f070260;
        public static final int splash_logo = 0x7f070261;
        public static final int splash_version = 0x7f070262;
        public static final int storage = 0x7f070263;
    }

    public static final class id {
        private id() {}

        public static final int bs_ll = 0x7f08004c;
        public static final int bs_rr = 0x7f08004d;
        public static final int btn_Month_Card_Close = 0x7f08004e;
        public static final int btn_Month_Card_Purchase = 0x7f08004f;
        public static final int btn_bs_buy_l = 0x7f080050;
        public static final int btn_bs_buy_r = 0x7f080051;
        public static final int btn_bs_mat = 0x7f080052;
        public static final int btn_cancel = 0x7f080053;
        public static final int btn_exit = 0x7f080055;
        public static final int btn_forever_card_purchase = 0x7f080056;
        public static final int btn_mc_renew = 0x7f080057;
        public static final int btn_mc_reward_close = 0x7f080058;
        public static final int btn_mc_reward_receive = 0x7f080059;
        public static final int btn_month_buy_coin = 0x7f08005a;
        public static final int btn_month_buy_text = 0x7f08005b;
        public static final int btn_month_close = 0x7f08005c;
        public static final int btn_month_collect = 0x7f08005d;
        public static final int btn_month_no_buy_coin = 0x7f08005e;
        public static final int btn_month_no_buy_introduce = 0x7f08005f;
        public static final int btn_month_no_buy_text = 0x7f080060;
        public static final int btn_mv_reward_recevie_forever = 0x7f080061;
        public static final int btn_ok = 0x7f080062;
        public static final int btn_timer = 0x7f080063;
        public static final int confirm_Button = 0x7f080076;
        public static final int connactInfo = 0x7f080078;
        public static final int connact_Button = 0x7f080079;
        public static final int dialog_edittext = 0x7f080083;
        public static final int edt_code = 0x7f080089;
        public static final int edt_nick = 0x7f08008a;
        public static final int edt_phone = 0x7f08008b;        
        public static final int edt_pswd1 = 0x7f08008c;
        public static final int edt_pswd2 = 0x7f08008d;
        public static final int fl_left = 0x7f080095;
        public static final int fl_right = 0x7f080096;
        public static final int imageView = 0x7f0800a5;
        public static final int image_beauty = 0x7f0800a6;
        public static final int image_bg_l = 0x7f0800a7;
        public static final int image_bg_r = 0x7f0800a8;
        public static final int image_money_l = 0x7f0800a9;
        public static final int image_money_r = 0x7f0800aa;
        public static final int image_saleoff_l = 0x7f0800ab;
        public static final int image_saleoff_r = 0x7f0800ac;
        public static final int llh_left_right = 0x7f0802d8;
        public static final int llv_bg_big = 0x7f0802d9;
        public static final int llv_left = 0x7f0802da;
        public static final int llv_right = 0x7f0802db;
        public static final int negativeButton = 0x7f0802e7;
        public static final int ok_btn = 0x7f0802fb;
        public static final int ok_btu = 0x7f0802fc;
        public static final int password = 0x7f0802ff;
        public static final int positiveButton = 0x7f080301;
        public static final int qk_img_loading = 0x7f080308;
        public static final int rewardvideotip = 0x7f08030b;
        public static final int textView = 0x7f08034e;
        public static final int textView7 = 0x7f08034f;
        public static final int text_matnum = 0x7f080351;
        public static final int text_money_l = 0x7f080352;
        public static final int text_money_r = 0x7f080353;
        public static final int tips = 0x7f080355;
        public static final int tv_CollectRewardNextTime = 0x7f08036c;
        public static final int tv_MonthCardRemainDays = 0x7f08036d;
        public static final int tv_bs_title = 0x7f080373;
        public static final int tv_dialog_message = 0x7f080374;
        public static final int tv_dialog_title = 0x7f080375;
        public static final int tv_errorinfo = 0x7f080377;       
        public static final int tv_message = 0x7f08037a;
        public static final int tv_mc_next_reward_time = 0x7f080379;
        public static final int tv_month_next_time = 0x7f08037b;
        public static final int tv_month_remain_days = 0x7f08037c;
        public static final int tv_title = 0x7f08037f;
        public static final int username = 0x7f080389;
        public static final int txt_username = 0x7f080381;
        public static final int txt_password = 0x7f080380;
    }

    public static final class layout {
        private layout() {}
        public static final int splash_layout = 0x7f0b00de;        
        public static final int dialog_contact = 0x7f0b001f;
        public static final int dialog_message = 0x7f0b0020;
        public static final int dialog_month_card = 0x7f0b0021;
        public static final int dialog_month_card_reward = 0x7f0b0022;
        public static final int dialog_month_forever_card = 0x7f0b0023;
        public static final int dialog_notice = 0x7f0b0024;
        public static final int dialog_notice_wx = 0x7f0b0025;
        public static final int dialog_real_auth = 0x7f0b0027;
        public static final int dialog_redeem = 0x7f0b0028;
        public static final int dialog_register = 0x7f0b0029;
        public static final int dialog_retry = 0x7f0b002a;
        public static final int dialog_reward = 0x7f0b002b;
        public static final int dialog_tip_video = 0x7f0b002c;
        public static final int plugin_login = 0x7f0b00d7;
        public static final int qk_game_view_loading = 0x7f0b00da;
    }

    public static final class string {
        private string() {}
        public static final int app_name = 0x7f0e001d;
        public static final int ck_text_account_bind_hint = 0x7f0e0043;

        public static final int ck_text_account_forbidden = 0x7f0e0044;
        public static final int ck_text_account_forbidden_xg = 0x7f0e0045;
        public static final int ck_text_account_name = 0x7f0e0046;
        public static final int ck_text_account_name_hint = 0x7f0e0047;
        public static final int ck_text_account_pswd = 0x7f0e0048;
        public static final int ck_text_account_pswd2 = 0x7f0e0049;
        public static final int ck_text_account_pswd2_hint = 0x7f0e004a;
        public static final int ck_text_account_pswd_hint = 0x7f0e004b;
        public static final int ck_text_account_register_hint = 0x7f0e004c;
        public static final int ck_text_account_wx_hint = 0x7f0e004d;
        public static final int ck_text_bind = 0x7f0e004e;
        public static final int ck_text_bind_phone = 0x7f0e004f;
        public static final int ck_text_bind_phone_hint = 0x7f0e0050;
        public static final int ck_text_cancel = 0x7f0e0051;
        public static final int ck_text_checkin = 0x7f0e0052;
        public static final int ck_text_code_hint = 0x7f0e0053;
        public static final int ck_text_confirm = 0x7f0e0054;
        public static final int ck_text_dialog_exception = 0x7f0e0055;
        public static final int ck_text_game_update = 0x7f0e0056;
        public static final int ck_text_get_code = 0x7f0e0057;
		public static final int ck_text_hint = 0x7f0e0058;
		public static final int ck_text_mc_reward_message = 0x7f0e0059;
        public static final int ck_text_mc_reward_message1 = 0x7f0e005a;
        public static final int ck_text_mc_reward_message2 = 0x7f0e005b;
        public static final int ck_text_mc_reward_message3 = 0x7f0e005c;
        public static final int ck_text_month_card_message = 0x7f0e005d;
        public static final int ck_text_month_card_message1 = 0x7f0e005e;
        public static final int ck_text_month_card_message2 = 0x7f0e005f;
        public static final int ck_text_month_card_message3 = 0x7f0e0060;
        public static final int ck_text_month_card_message4 = 0x7f0e0061;
        public static final int ck_text_month_card_message5 = 0x7f0e0062;
        public static final int ck_text_month_card_next_reward_message = 0x7f0e0063;
        public static final int ck_text_month_card_next_reward_message1 = 0x7f0e0064;
        public static final int ck_text_month_card_next_reward_message2 = 0x7f0e0065;
        public static final int ck_text_month_card_next_reward_message3 = 0x7f0e0066;
        public static final int ck_text_month_card_purchase = 0x7f0e0067;
        public static final int ck_text_notice = 0x7f0e0068;
        public static final int ck_text_phone_hint = 0x7f0e0069;
        public static final int ck_text_redeem = 0x7f0e006a;

        public static final int ck_text_redeem_hint = 0x7f0e006b;
        public static final int ck_text_register = 0x7f0e006c;
        public static final int ck_text_retry = 0x7f0e006d;
		public static final int ck_text_reward = 0x7f0e006e;
        public static final int ck_text_reward_double_daily_bonusvideo_tip = 0x7f0e006f;
        public static final int ck_text_reward_double_daily_bonusvideo_tip2 = 0x7f0e0070;
        public static final int ck_text_reward_double_daily_bonusvideo_tip3 = 0x7f0e0071;
        public static final int ck_text_rewardvideo_tip = 0x7f0e0072;
        public static final int ck_text_rewardvideo_tip2 = 0x7f0e0073;
        public static final int ck_text_rewardvideo_tip3 = 0x7f0e0074;        
        public static final int ck_text_service = 0x7f0e0075;
        public static final int ck_text_title_fix = 0x7f0e0076;
        public static final int ck_text_title_warn = 0x7f0e0077;
        public static final int ck_title_exit = 0x7f0e0078;
        public static final int ck_title_retry = 0x7f0e0079;
        public static final int plugin_accountSwitch = 0x7f0e01c8;
        public static final int plugin_achievement = 0x7f0e01c9;
        public static final int plugin_antiAddictionQuery = 0x7f0e01ca;
        public static final int plugin_cancel = 0x7f0e01cb;
        public static final int plugin_center = 0x7f0e01cc;
        public static final int plugin_data = 0x7f0e01cd;
        public static final int plugin_exit = 0x7f0e01ce;
        public static final int plugin_hideTool = 0x7f0e01cf;
        public static final int plugin_login = 0x7f0e01d0;
        public static final int plugin_login_account = 0x7f0e01d1;
        public static final int plugin_login_password = 0x7f0e01d2;
        public static final int plugin_login_title = 0x7f0e01d3;
        public static final int plugin_logout = 0x7f0e01d4;
        public static final int plugin_pause = 0x7f0e01d5;
        public static final int plugin_pay = 0x7f0e01d6;
        public static final int plugin_pay_content = 0x7f0e01d7;
        public static final int plugin_rank = 0x7f0e01d8;
        public static final int plugin_realNameRegister = 0x7f0e01d9;
        public static final int plugin_showTool = 0x7f0e01da;
        public static final int plugin_submitLoginGameRole = 0x7f0e01db;
        public static final int plugin_sure = 0x7f0e01dc;
        public static final int plugin_tips = 0x7f0e01dd;
        public static final int plugin_waiting = 0x7f0e01de;
    }

    public static final class style {
        private style() {}
        public static final int BaseEditText = 0x7f0f00a2;
        public static final int BaseErrorInfo = 0x7f0f00a3;
        public static final int BaseGreenBtn = 0x7f0f00a4;
        public static final int BaseLabel = 0x7f0f00a5;
        public static final int BaseTitle = 0x7f0f00a6;
        public static final int BaseYellowBtn = 0x7f0f00a7;
        public static final int qk_game_style_loading = 0x7f0f0181;
    }
}
