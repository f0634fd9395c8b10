package com.quaririo.loap;

public final class R {

    public static final class color {
        public static int black = 0x7f050033;
        public static int colorAccent = 0x7f050047;
        public static int colorPrimary = 0x7f050048;
        public static int colorPrimaryDark = 0x7f050049;
        public static int color_wa_push_notification = 0x7f05004a;
        public static int dark_gray = 0x7f050056;
        public static int ic_stat_color = 0x7f0500b8;
        public static int transparent_background = 0x7f050380;
        public static int white = 0x7f0503ae;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg2 = 0x7f0700d7;
        public static int gamewarn = 0x7f070118;
        public static int ic_launcher_background = 0x7f070126;
        public static int ic_launcher_foreground = 0x7f070127;
        public static int loginbtn = 0x7f070137;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnLogin = 0x7f080152;
        public static int loginoutView = 0x7f0802cf;
        public static int mBackBtn = 0x7f0802d3;
        public static int mTitleTxt = 0x7f0802d4;
        public static int mWebContent = 0x7f0802d5;
        public static int rl_splash = 0x7f080368;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_game_main = 0x7f0b001c;
        public static int activity_splash = 0x7f0b001d;
        public static int activity_web_view2 = 0x7f0b001f;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e000d;
        public static int ic_launcher2 = 0x7f0e000e;
        public static int ic_launcher_background = 0x7f0e000f;
        public static int ic_launcher_foreground = 0x7f0e0010;
        public static int ic_launcher_round = 0x7f0e0011;
        public static int ic_launcher_round_round = 0x7f0e0012;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_ad_load_fail = 0x7f110088;
        public static int app_cancle = 0x7f110089;
        public static int app_config_load_error = 0x7f11008a;
        public static int app_delete_success = 0x7f11008b;
        public static int app_exit = 0x7f11008c;
        public static int app_exit_sure = 0x7f11008d;
        public static int app_login = 0x7f11008e;
        public static int app_login_faild = 0x7f11008f;
        public static int app_loginout_cancle = 0x7f110090;
        public static int app_loginout_success = 0x7f110091;
        public static int app_loginout_sure = 0x7f110092;
        public static int app_name = 0x7f110093;
        public static int app_pay_cancle = 0x7f110094;
        public static int app_pay_fail = 0x7f110095;
        public static int app_pay_init_error = 0x7f110096;
        public static int app_pay_success = 0x7f110097;
        public static int app_permission_notify = 0x7f110098;
        public static int app_permission_notify1 = 0x7f110099;
        public static int app_relogin = 0x7f11009a;
        public static int app_restart = 0x7f11009b;
        public static int app_sdk_init_error = 0x7f11009c;
        public static int app_shop_comment_later = 0x7f11009d;
        public static int app_shop_comment_msg = 0x7f11009e;
        public static int app_shop_comment_now = 0x7f11009f;
        public static int app_sure = 0x7f1100a0;
        public static int app_tip = 0x7f1100a1;
        public static int facebook_app_id = 0x7f11018b;
        public static int facebook_client_token = 0x7f11018c;
        public static int fb_login_protocol_scheme = 0x7f110190;
        public static int google_server_client_id = 0x7f110192;
        public static int wa_custom_tab_scheme = 0x7f110240;

        private string() {
        }
    }

    public static final class style {
        public static int ActivityTheme = 0x7f120005;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 0x7f140005;

        private xml() {
        }
    }

    private R() {
    }
}
