package com.lorvevik.app;

public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int assets_quransuitelogo = 0x7f080077;
        public static int ic_call_accept = 0x7f0800f2;
        public static int ic_call_decline = 0x7f0800f7;
        public static int ic_call_message = 0x7f0800f9;
        public static int ic_call_video = 0x7f0800fa;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 0x7f080193;
        public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 0x7f080194;
        public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 0x7f080195;
        public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 0x7f080196;
        public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 0x7f080197;
        public static int rn_edit_text_material = 0x7f0801a9;
    }

    public static final class integer {
        private integer() {}

        public static int react_native_dev_server_port = 0x7f0b0048;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_round = 0x7f0f0001;
    }

    public static final class raw {
        private raw() {}

        public static int assets_dialtone = 0x7f110000;
        public static int assets_fonts_amiriquran = 0x7f110001;
        public static int assets_fonts_indopaknastaleeq = 0x7f110002;
        public static int assets_fonts_uthmanichafs = 0x7f110003;
        public static int assets_ringtone = 0x7f110004;
        public static int keep = 0x7f110006;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f12001d;
        public static int gcm_defaultSenderId = 0x7f1200c3;
        public static int google_api_key = 0x7f1200c7;
        public static int google_app_id = 0x7f1200c8;
        public static int google_crash_reporting_api_key = 0x7f1200c9;
        public static int google_storage_bucket = 0x7f1200ca;
        public static int project_id = 0x7f120152;
        public static int react_native_dev_server_ip = 0x7f120154;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f13000d;
    }
}
