package ps.extreme.printcontrol;

public final class R {
    public static final class drawable {
        public static final int extreme_mark = 2131165271;
        public static final int ic_launcher_foreground = 2131165278;

        private drawable() {
        }
    }

    public static final class color {
        public static final int ic_launcher_background = 2131034165;
        public static final int indigo = 2131034166;
        public static final int navy = 2131034179;
        public static final int orange = 2131034182;
        public static final int white = 2131034207;

        private color() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131492864;
        public static final int ic_launcher_round = 2131492865;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131558440;
        public static final int company_name = 2131558457;
        public static final int product_line = 2131558594;
        public static final int nav_home = 2131558583;
        public static final int nav_printers = 2131558584;
        public static final int nav_find_me = 2131558581;
        public static final int nav_history = 2131558582;
        public static final int nav_send = 2131558585;
        public static final int nav_account = 2131558580;
        public static final int common_cancel = 2131558450;
        public static final int common_close = 2131558451;
        public static final int common_dash = 2131558452;
        public static final int common_loading = 2131558453;
        public static final int common_ok = 2131558454;
        public static final int common_refresh = 2131558455;
        public static final int common_retry = 2131558456;
        public static final int error_timeout = 2131558470;
        public static final int error_network = 2131558467;
        public static final int error_ssl = 2131558469;
        public static final int error_session = 2131558468;
        public static final int error_http = 2131558466;
        public static final int error_unknown = 2131558471;
        public static final int login_advanced = 2131558508;
        public static final int login_api_url = 2131558509;
        public static final int login_failed = 2131558510;
        public static final int login_footer = 2131558511;
        public static final int login_headline = 2131558512;
        public static final int login_identifier = 2131558513;
        public static final int login_kicker = 2131558514;
        public static final int login_language = 2131558515;
        public static final int login_lead = 2131558516;
        public static final int login_org_code = 2131558517;
        public static final int login_pin = 2131558518;
        public static final int login_rate_limited = 2131558519;
        public static final int login_required = 2131558520;
        public static final int login_sign_in = 2131558521;
        public static final int login_signing_in = 2131558522;
        public static final int lang_english = 2131558507;
        public static final int lang_arabic = 2131558506;
        public static final int content_logo = 2131558458;
        public static final int home_greeting = 2131558494;
        public static final int home_quota_title = 2131558497;
        public static final int home_used = 2131558503;
        public static final int home_unlimited = 2131558502;
        public static final int home_remaining = 2131558498;
        public static final int home_pages = 2131558495;
        public static final int home_period_end = 2131558496;
        public static final int home_blocked = 2131558493;
        public static final int home_accounts = 2131558492;
        public static final int home_shortcut_find_me = 2131558499;
        public static final int home_shortcut_send = 2131558501;
        public static final int home_shortcut_printers = 2131558500;
        public static final int printers_empty = 2131558588;
        public static final int printers_error = 2131558589;
        public static final int printers_ip = 2131558590;
        public static final int printers_unknown_status = 2131558592;
        public static final int printers_title = 2131558591;
        public static final int printers_updated = 2131558593;
        public static final int printers_count = 2131558587;
        public static final int history_title = 2131558491;
        public static final int history_empty = 2131558488;
        public static final int history_load_more = 2131558489;
        public static final int history_page = 2131558490;
        public static final int findme_title = 2131558487;
        public static final int findme_empty = 2131558479;
        public static final int findme_pages = 2131558481;
        public static final int findme_mono = 2131558480;
        public static final int findme_color = 2131558476;
        public static final int findme_duplex = 2131558478;
        public static final int findme_simplex = 2131558486;
        public static final int findme_any_printer = 2131558472;
        public static final int findme_pick_printer = 2131558482;
        public static final int findme_release = 2131558483;
        public static final int findme_releasing = 2131558485;
        public static final int findme_released = 2131558484;
        public static final int findme_cancel = 2131558473;
        public static final int findme_confirm_cancel = 2131558477;
        public static final int findme_cancelling = 2131558475;
        public static final int findme_cancelled = 2131558474;
        public static final int send_title = 2131558609;
        public static final int send_hint = 2131558601;
        public static final int send_pick = 2131558604;
        public static final int send_printer_optional = 2131558605;
        public static final int send_site_optional = 2131558606;
        public static final int send_color = 2131558599;
        public static final int send_duplex = 2131558600;
        public static final int send_submit = 2131558607;
        public static final int send_uploading = 2131558611;
        public static final int send_success = 2131558608;
        public static final int send_none = 2131558603;
        public static final int send_no_file = 2131558602;
        public static final int send_unsupported = 2131558610;
        public static final int account_title = 2131558436;
        public static final int account_org = 2131558431;
        public static final int account_username = 2131558438;
        public static final int account_email = 2131558428;
        public static final int account_note = 2131558430;
        public static final int account_api_url = 2131558427;
        public static final int account_save_url = 2131558432;
        public static final int account_url_saved = 2131558437;
        public static final int account_language = 2131558429;
        public static final int account_sign_out = 2131558433;
        public static final int account_sign_out_confirm = 2131558434;
        public static final int account_tenant = 2131558435;
        public static final int decision_allow = 2131558459;
        public static final int decision_block = 2131558460;
        public static final int decision_hold = 2131558461;
        public static final int decision_other = 2131558462;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_PrintControl = 2131624207;

        private style() {
        }
    }

    public static final class xml {
        public static final int locales_config = 2131755008;
        public static final int network_security_config = 2131755009;

        private xml() {
        }
    }

    private R() {
    }
}
