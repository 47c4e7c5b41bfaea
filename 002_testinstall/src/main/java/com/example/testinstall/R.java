package com.example.testinstall;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int white = 0x7f0502ef;
        public static int black = 0x7f050021;
        public static int installer_background = 0x7f05005e;
        public static int installer_border = 0x7f05005f;
        public static int installer_danger = 0x7f050060;
        public static int installer_primary = 0x7f050061;
        public static int installer_primary_dark = 0x7f050062;
        public static int installer_success = 0x7f050063;
        public static int installer_surface = 0x7f050064;
        public static int installer_text_main = 0x7f050065;
        public static int installer_text_sub = 0x7f050066;
    }
    public static final class drawable {
        private drawable() {}
        public static int bg_installer_button = 0x7f070079;
        public static int bg_installer_card = 0x7f07007a;
        public static int bg_installer_icon_ok = 0x7f07007b;
        public static int bg_installer_icon_warn = 0x7f07007c;
        public static int bg_installer_info_cell = 0x7f07007d;
        public static int bg_installer_outline_button = 0x7f07007e;
        public static int bg_installer_progress = 0x7f07007f;
        public static int bg_installer_status_ok = 0x7f070080;
        public static int bg_installer_status_warn = 0x7f070081;
        public static int bg_installer_top = 0x7f070082;
        public static int ic_launcher = 0x7f070094;
        public static int ic_permission_files = 0x7f07009c;
        public static int ic_permission_install = 0x7f07009d;
        public static int ic_permission_ok = 0x7f07009e;
        public static int logo_32 = 0x7f0700a0;
    }
    public static final class id {
        private id() {}
        public static int btn_main = 0x7f080062;
        public static int game_info_grid = 0x7f0800c7;
        public static int icon_install = 0x7f0800d8;
        public static int icon_sd = 0x7f0800d9;
        public static int iv_32_logo = 0x7f0800e6;
        public static int iv_icon = 0x7f0800e7;
        public static int permission_card = 0x7f080161;
        public static int progressBar = 0x7f080166;
        public static int row_official_site = 0x7f080174;
        public static int tv_action_install = 0x7f0801e0;
        public static int tv_action_sd = 0x7f0801e1;
        public static int tv_apk_size_value = 0x7f0801e2;
        public static int tv_confirm_hint = 0x7f0801e3;
        public static int tv_data_size_value = 0x7f0801e4;
        public static int tv_game_name_value = 0x7f0801e5;
        public static int tv_package_value = 0x7f0801e6;
        public static int tv_status_main = 0x7f0801e7;
        public static int tv_title = 0x7f0801e8;
        public static int tv_version_value = 0x7f0801e9;
    }
    public static final class layout {
        private layout() {}
        public static int activity_main = 0x7f0b001c;
    }
    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
        public static int file_paths = 0x7f120002;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
    }
    public static final class string {
        private string() {}
        public static int app_name = 0x7f0f001c;
        public static int official_site_url = 0x7f0f0094;
    }
    public static final class style {
        private style() {}
        public static int Base_Theme_TestInstall = 0x7f100078;
        public static int Theme_TestInstall = 0x7f100272;
    }
}
