package com.huawei.android.hms.base;

public final class R {
    public static final class color {
        public static final int emui_color_gray_1 = 2131099771;
        public static final int emui_color_gray_10 = 2131099772;
        public static final int emui_color_gray_7 = 2131099773;

        private color() {
        }
    }

    public static final class id {
        public static final int enable_service_text = 2131362074;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_endisable_service = 2131558436;

        private layout() {
        }
    }

    public static final class string {
        public static final int hms_apk_not_installed_hints = 2131951877;
        public static final int hms_bindfaildlg_message = 2131951878;
        public static final int hms_bindfaildlg_title = 2131951879;
        public static final int hms_confirm = 2131951880;
        public static final int hms_is_spoof = 2131951881;
        public static final int hms_spoof_hints = 2131951882;

        private string() {
        }
    }

    public static final class style {
        public static final int Base_Translucent = 2132017381;

        private style() {
        }
    }

    private R() {
    }
}
