package com.wa.sdk.ghgp;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int wa_ghgp_back = 2131165867;
        public static int wa_ghgp_close = 2131165868;
        public static int wa_ghgp_logo_boacompra = 2131165869;
        public static int wa_ghgp_logo_ghw = 2131165870;
        public static int wa_ghgp_logo_google = 2131165871;
        public static int wa_ghgp_progress_bar_drawable = 2131165872;
        public static int wa_ghgp_sidebar = 2131165873;
        public static int wa_ghgp_underscore = 2131165874;

        private drawable() {
        }
    }

    public static final class id {
        public static int pb_pay_progress = 2131231564;
        public static int wa_ghgp_title_recharge = 2131232016;
        public static int wa_sdk_titlebar = 2131232125;
        public static int wv_pay_webview = 2131232190;

        private id() {
        }
    }

    public static final class layout {
        public static int wa_ghgp_activity = 2131427697;

        private layout() {
        }
    }

    public static final class string {
        public static int wa_sdk_ghgp_alipay_not_install = 2131821192;
        public static int wa_sdk_ghgp_cancel = 2131821193;
        public static int wa_sdk_ghgp_certificate_error = 2131821194;
        public static int wa_sdk_ghgp_confirm_exit = 2131821195;
        public static int wa_sdk_ghgp_continue = 2131821196;
        public static int wa_sdk_ghgp_download_file_failed = 2131821197;
        public static int wa_sdk_ghgp_exit = 2131821198;
        public static int wa_sdk_ghgp_notice = 2131821199;
        public static int wa_sdk_ghgp_ok = 2131821200;
        public static int wa_sdk_ghgp_payui_cancel = 2131821201;
        public static int wa_sdk_ghgp_payui_error = 2131821202;
        public static int wa_sdk_ghgp_payui_succ = 2131821203;
        public static int wa_sdk_ghgp_recharge = 2131821204;
        public static int wa_sdk_ghgp_security_warning = 2131821205;



        private string() {
        }
    }

    public static final class style {
        public static int WAFullScreenActivityTheme = 2131886941;

        private style() {
        }
    }
}
