package com.lorvevik.app;

public final class R {
  private R() {}
  public static final class drawable {
    private drawable() {}
    public static int assets_quransuitelogo = 2131230839;
    public static int ic_call_accept = 2131230962;
    public static int ic_call_decline = 2131230967;
    public static int ic_call_message = 2131230969;
    public static int ic_call_video = 2131230970;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131231123;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131231124;
    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131231125;
    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131231126;
    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131231127;
    public static int rn_edit_text_material = 2131231145;
  }
  public static final class integer {
    private integer() {}
    public static int react_native_dev_server_port = 2131427400;
  }
  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 2131689472;
    public static int ic_launcher_round = 2131689473;
  }
  public static final class raw {
    private raw() {}
    public static int assets_dialtone = 2131820544;
    public static int assets_fonts_amiriquran = 2131820545;
    public static int assets_fonts_indopaknastaleeq = 2131820546;
    public static int assets_fonts_uthmanichafs = 2131820547;
    public static int assets_ringtone = 2131820548;
    public static int keep = 2131820550;
  }
  public static final class string {
    private string() {}
    public static int app_name = 2131886109;
    public static int gcm_defaultSenderId = 2131886279;
    public static int google_api_key = 2131886283;
    public static int google_app_id = 2131886284;
    public static int google_crash_reporting_api_key = 2131886285;
    public static int google_storage_bucket = 2131886286;
    public static int project_id = 2131886422;
    public static int react_native_dev_server_ip = 2131886424;
  }
  public static final class style {
    private style() {}
    public static int AppTheme = 2131951629;
  }
}
