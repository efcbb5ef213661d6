package com.renvovo.core.list.sounds;

public final class R {

    public static final class array {
        public static final int sounds_array = 2131165184;
    }

    public static final class drawable {
        public static final int backward64 = 2130837504;
        public static final int clock64_2 = 2130837505;
        public static final int custom_button = 2130837506;
        public static final int desert_isle_96 = 2130837507;
        public static final int drop = 2130837508;
        public static final int eject64 = 2130837509;
        public static final int forward64 = 2130837510;
        public static final int heart48 = 2130837511;
        public static final int ic_about = 2130837512;
        public static final int ic_alarm = 2130837513;
        public static final int ic_launcher = 2130837514;
        public static final int ic_rateus = 2130837515;
        public static final int ic_ringtone = 2130837516;
        public static final int ic_wallpaper = 2130837517;
        public static final int ic_website = 2130837518;
        public static final int kalarm = 2130837519;
        public static final int object64 = 2130837522;
        public static final int pause64_ = 2130837523;
        public static final int play64_ = 2130837524;
        public static final int repeat64_ = 2130837525;
        public static final int shuffle64_ = 2130837526;
        public static final int sound_off = 2130837527;
        public static final int sound_on = 2130837528;
        public static final int star = 2130837529;
        public static final int star48 = 2130837530;
        public static final int star64_2 = 2130837531;
        public static final int stat_sample = 2130837532;
        public static final int text_off = 2130837533;
        public static final int text_on = 2130837534;
    }

    public static final class layout {
        public static final int help_us = 2130903040;
        public static final int how_to = 2130903041;
        public static final int icon = 2130903042;
        public static final int main = 2130903043;
        public static final int main_screen = 2130903044;
        public static final int web_layout = 2130903045;
    }

    public static final class menu {
        public static final int context_menu = 2131296256;
        public static final int main_menu = 2131296257;
    }

    public static final class string {
        public static final int adMobKeywords = 2131034113;
        public static final int adUnitId = 2131034112;
        public static final int app_name = 2131034136;
        public static final int appayable_id = 2131034119;
        public static final int button_even_more_app = 2131034132;
        public static final int button_get_ringtone = 2131034133;
        public static final int button_howtobreath = 2131034126;
        public static final int button_howtomusictherapy = 2131034127;
        public static final int button_howtorelax = 2131034125;
        public static final int button_howtosleep = 2131034124;
        public static final int button_rate = 2131034130;
        public static final int button_start_timer = 2131034151;
        public static final int button_stop_timer = 2131034152;
        public static final int button_suggest = 2131034129;
        public static final int button_try_more = 2131034131;
        public static final int chooserTitle = 2131034134;
        public static final int exit_dialog_text = 2131034137;
        public static final int exit_dialog_title = 2131034138;
        public static final int help_us_main_text = 2131034135;
        public static final int howto_main_text = 2131034128;
        public static final int leadboltads_app_link_1 = 2131034117;
        public static final int link_howto_breathe = 2131034122;
        public static final int link_howto_musictherapy = 2131034123;
        public static final int link_howto_relax = 2131034121;
        public static final int link_howto_sleep = 2131034120;
        public static final int market_all_apps_link = 2131034115;
        public static final int market_rate_link = 2131034114;
        public static final int prefix = 2131034167;
        public static final int set_as_alarm_text = 2131034139;
        public static final int set_as_notification_text = 2131034141;
        public static final int set_as_ringtone_text = 2131034140;
        public static final int set_as_sdcard_text = 2131034142;
        public static final int set_as_wallpaper_error = 2131034165;
        public static final int set_repeat = 2131034143;
        public static final int set_shuffle = 2131034144;
        public static final int set_timer = 2131034150;
        public static final int sound_off = 2131034148;
        public static final int sound_on = 2131034147;
        public static final int store_market = 2131034116;
        public static final int subscribe_already = 2131034149;
        public static final int suggestEmailTo = 2131034158;
        public static final int suggestSubject = 2131034159;
        public static final int suggestText = 2131034157;
        public static final int text_off = 2131034146;
        public static final int text_on = 2131034145;
        public static final int text_timer_off = 2131034166;
        public static final int title_menu_alarm = 2131034155;
        public static final int title_menu_games = 2131034161;
        public static final int title_menu_helpus = 2131034154;
        public static final int title_menu_howto = 2131034153;
        public static final int title_menu_notification = 2131034163;
        public static final int title_menu_rateus = 2131034162;
        public static final int title_menu_ringtone = 2131034156;
        public static final int title_menu_ringtones = 2131034160;
        public static final int title_menu_wallpaper = 2131034164;
        public static final int toneshub_link = 2131034118;
    }

    public static final class color {
        public static final int black = 2131099648;
        public static final int blue2 = 2131099656;
        public static final int blue25 = 2131099657;
        public static final int green = 2131099651;
        public static final int green1 = 2131099661;
        public static final int green2 = 2131099662;
        public static final int grey05 = 2131099658;
        public static final int orange4 = 2131099654;
        public static final int orange5 = 2131099655;
        public static final int transparent = 2131099650;
        public static final int white = 2131099649;
        public static final int white1 = 2131099659;
        public static final int white2 = 2131099660;
        public static final int yellow1 = 2131099652;
        public static final int yellow2 = 2131099653;
    }

    public static final class style {
        public static final int AppTheme = 2131230720;
        public static final int AppThemeNoTitle = 2131230721;
    }

    public static final class id {
        public static final int adView = 2131361802;
        public static final int adViewWeb = 2131361826;
        public static final int ad_holder = 2131361801;
        public static final int button_backward = 2131361817;
        public static final int button_even_more_app = 2131361799;
        public static final int button_forward = 2131361821;
        public static final int button_get_ringtone = 2131361800;
        public static final int button_holder = 2131361815;
        public static final int button_howtobreath = 2131361805;
        public static final int button_howtomusictherapy = 2131361806;
        public static final int button_howtorelax = 2131361804;
        public static final int button_howtosleep = 2131361803;
        public static final int button_open = 2131361818;
        public static final int button_play = 2131361819;
        public static final int button_rate = 2131361797;
        public static final int button_shuffle = 2131361820;
        public static final int button_suggest = 2131361796;
        public static final int button_try_more = 2131361798;
        public static final int buttons_holder = 2131361795;
        public static final int context_menu_alarm = 2131361828;
        public static final int context_menu_notification = 2131361829;
        public static final int context_menu_ringtone = 2131361827;
        public static final int games = 2131361832;
        public static final int help_us_layout = 2131361792;
        public static final int helpus = 2131361834;
        public static final int helpus_view = 2131361794;
        public static final int home_layout = 2131361810;
        public static final int howto = 2131361830;
        public static final int icon_image = 2131361808;
        public static final int icon_image_games = 2131361823;
        public static final int icon_image_sound = 2131361822;
        public static final int icon_title = 2131361807;
        public static final int main_layout = 2131361809;
        public static final int menu_alarm = 2131361836;
        public static final int menu_ringtone = 2131361835;
        public static final int menu_wallpaper = 2131361837;
        public static final int myList = 2131361824;
        public static final int pick_timer = 2131361811;
        public static final int rate_button1 = 2131361813;
        public static final int rateus = 2131361833;
        public static final int ringtones = 2131361831;
        public static final int seekingBar_volume = 2131361816;
        public static final int text_holder = 2131361793;
        public static final int timer_view = 2131361812;
        public static final int volume_holder = 2131361814;
        public static final int webView1 = 2131361825;
    }
}
