package com.elmerio.androidapp;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int birthdayicon_background = 2131230810;

    public static int box = 2131230811;

    public static int cart_ico = 2131230820;

    public static int favorite = 2131230955;

    public static int logo = 2131230976;

    public static int node_modules_reactnativebouncycheckbox_build_dist_check = 2131231091;

    public static int node_modules_reactnavigation_drawer_lib_module_views_assets_toggledrawericon = 2131231092;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131231093;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131231094;

    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131231095;

    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131231096;

    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131231097;

    public static int rn_edit_text_material = 2131231118;

    public static int src_assets_brands_birkenstock = 2131231120;

    public static int src_assets_brands_crocs = 2131231121;

    public static int src_assets_brands_eastpak = 2131231122;

    public static int src_assets_brands_emu = 2131231123;

    public static int src_assets_brands_inuwet = 2131231124;

    public static int src_assets_brands_izipizi = 2131231125;

    public static int src_assets_brands_timberland = 2131231126;

    public static int src_assets_brands_vans = 2131231127;

    public static int src_assets_brands_wouf = 2131231128;

    public static int src_assets_gifs_loading = 2131231129;

    public static int src_assets_giftcard = 2131231130;

    public static int src_assets_giftpage_bg = 2131231131;

    public static int src_assets_icons_accordion_down = 2131231132;

    public static int src_assets_icons_accordion_up = 2131231133;

    public static int src_assets_icons_address = 2131231134;

    public static int src_assets_icons_arrow_right = 2131231135;

    public static int src_assets_icons_arrowright = 2131231136;

    public static int src_assets_icons_arrowrightblack = 2131231137;

    public static int src_assets_icons_arrowup = 2131231138;

    public static int src_assets_icons_back = 2131231139;

    public static int src_assets_icons_banks_2 = 2131231140;

    public static int src_assets_icons_banks_3 = 2131231141;

    public static int src_assets_icons_banks_4 = 2131231142;

    public static int src_assets_icons_banks_5 = 2131231143;

    public static int src_assets_icons_banks_7 = 2131231144;

    public static int src_assets_icons_banks_8 = 2131231145;

    public static int src_assets_icons_banks_9 = 2131231146;

    public static int src_assets_icons_barcode = 2131231147;

    public static int src_assets_icons_bin = 2131231148;

    public static int src_assets_icons_birthdayico = 2131231149;

    public static int src_assets_icons_cargo = 2131231150;

    public static int src_assets_icons_cart = 2131231151;

    public static int src_assets_icons_chatbot = 2131231152;

    public static int src_assets_icons_close = 2131231153;

    public static int src_assets_icons_close_circle = 2131231154;

    public static int src_assets_icons_copy = 2131231155;

    public static int src_assets_icons_customerservicesicon_1 = 2131231156;

    public static int src_assets_icons_customerservicesicon_2 = 2131231157;

    public static int src_assets_icons_customerservicesicon_3 = 2131231158;

    public static int src_assets_icons_customerservicesicon_4 = 2131231159;

    public static int src_assets_icons_customerservicesicon_5 = 2131231160;

    public static int src_assets_icons_custommarker = 2131231161;

    public static int src_assets_icons_cvc = 2131231162;

    public static int src_assets_icons_delivered = 2131231163;

    public static int src_assets_icons_down = 2131231164;

    public static int src_assets_icons_down_new = 2131231165;

    public static int src_assets_icons_emailletter = 2131231166;

    public static int src_assets_icons_emptyaddress = 2131231167;

    public static int src_assets_icons_emptycoupon = 2131231168;

    public static int src_assets_icons_emptyfavorite = 2131231169;

    public static int src_assets_icons_emptymessage = 2131231170;

    public static int src_assets_icons_emptyorder = 2131231171;

    public static int src_assets_icons_emptyrefund = 2131231172;

    public static int src_assets_icons_eye = 2131231173;

    public static int src_assets_icons_eyeo = 2131231174;

    public static int src_assets_icons_facebookcolor = 2131231175;

    public static int src_assets_icons_favorite = 2131231176;

    public static int src_assets_icons_favorite_null = 2131231177;

    public static int src_assets_icons_giftcard = 2131231178;

    public static int src_assets_icons_hanger = 2131231179;

    public static int src_assets_icons_infoicon = 2131231180;

    public static int src_assets_icons_information = 2131231181;

    public static int src_assets_icons_instagramcolor = 2131231182;

    public static int src_assets_icons_intro_intro_bag = 2131231183;

    public static int src_assets_icons_intro_intro_book = 2131231184;

    public static int src_assets_icons_intro_intro_compass = 2131231185;

    public static int src_assets_icons_intro_intro_gift = 2131231186;

    public static int src_assets_icons_intro_intro_group = 2131231187;

    public static int src_assets_icons_intro_intro_search = 2131231188;

    public static int src_assets_icons_ipkco = 2131231189;

    public static int src_assets_icons_leftlight = 2131231190;

    public static int src_assets_icons_mail = 2131231191;

    public static int src_assets_icons_menu = 2131231192;

    public static int src_assets_icons_menu_close = 2131231193;

    public static int src_assets_icons_menu_open = 2131231194;

    public static int src_assets_icons_minus = 2131231195;

    public static int src_assets_icons_open_circle = 2131231196;

    public static int src_assets_icons_package = 2131231197;

    public static int src_assets_icons_packagenotok = 2131231198;

    public static int src_assets_icons_packageok = 2131231199;

    public static int src_assets_icons_payment_type_card = 2131231200;

    public static int src_assets_icons_payment_type_gpay = 2131231201;

    public static int src_assets_icons_payment_type_hepsipay = 2131231202;

    public static int src_assets_icons_paymentok = 2131231203;

    public static int src_assets_icons_phone_check = 2131231204;

    public static int src_assets_icons_plus = 2131231205;

    public static int src_assets_icons_plus_quantity = 2131231206;

    public static int src_assets_icons_product_alert = 2131231207;

    public static int src_assets_icons_profileicons_qrexample = 2131231208;

    public static int src_assets_icons_refund = 2131231209;

    public static int src_assets_icons_return = 2131231210;

    public static int src_assets_icons_returnshop = 2131231211;

    public static int src_assets_icons_returnupforward = 2131231212;

    public static int src_assets_icons_right = 2131231213;

    public static int src_assets_icons_right_new = 2131231214;

    public static int src_assets_icons_rightlight = 2131231215;

    public static int src_assets_icons_road = 2131231216;

    public static int src_assets_icons_search = 2131231217;

    public static int src_assets_icons_search_bar = 2131231218;

    public static int src_assets_icons_search_icon = 2131231219;

    public static int src_assets_icons_select_down = 2131231220;

    public static int src_assets_icons_share = 2131231221;

    public static int src_assets_icons_size1 = 2131231222;

    public static int src_assets_icons_size2 = 2131231223;

    public static int src_assets_icons_size3 = 2131231224;

    public static int src_assets_icons_sms = 2131231225;

    public static int src_assets_icons_sortico = 2131231226;

    public static int src_assets_icons_store = 2131231227;

    public static int src_assets_icons_tick = 2131231228;

    public static int src_assets_icons_twittercolor = 2131231229;

    public static int src_assets_icons_up = 2131231230;

    public static int src_assets_icons_variation = 2131231231;

    public static int src_assets_icons_volumeclose = 2131231232;

    public static int src_assets_icons_volumeopen = 2131231233;

    public static int src_assets_icons_whatsappcolor = 2131231234;

    public static int src_assets_icons_white_back = 2131231235;

    public static int src_assets_images_amex = 2131231236;

    public static int src_assets_images_back_icon = 2131231237;

    public static int src_assets_images_close = 2131231238;

    public static int src_assets_images_down = 2131231239;

    public static int src_assets_images_heartbig = 2131231240;

    public static int src_assets_images_heartmini = 2131231241;

    public static int src_assets_images_listup = 2131231242;

    public static int src_assets_images_loginbackground = 2131231243;

    public static int src_assets_images_mastercard = 2131231244;

    public static int src_assets_images_masterpass = 2131231245;

    public static int src_assets_images_nointernet = 2131231246;

    public static int src_assets_images_qrcode = 2131231247;

    public static int src_assets_images_quantityminus = 2131231248;

    public static int src_assets_images_quantityplus = 2131231249;

    public static int src_assets_images_ruler = 2131231250;

    public static int src_assets_images_up = 2131231251;

    public static int src_assets_images_visa = 2131231252;

    public static int src_assets_images_warning = 2131231253;

    public static int src_assets_intro = 2131231254;

    public static int src_assets_logo = 2131231255;

    public static int src_assets_logo_big = 2131231256;

    public static int src_assets_logo_light = 2131231257;

    public static int src_assets_placeholder = 2131231258;

    public static int src_assets_tabs_tab_cart = 2131231259;

    public static int src_assets_tabs_tab_favorite = 2131231260;

    public static int src_assets_tabs_tab_home = 2131231261;

    public static int src_assets_tabs_tab_user = 2131231262;

    public static int src_assets_trends = 2131231263;

    public static int src_assets_twist_plus_logo = 2131231264;

    public static int src_assets_twistuplogo = 2131231265;

    public static int src_assets_twistupminilogo = 2131231266;

    public static int src_assets_vip_banner = 2131231267;

    public static int src_assets_vip_icon1 = 2131231268;

    public static int src_assets_vip_icon2 = 2131231269;

    public static int src_assets_vip_icon3 = 2131231270;

    public static int src_assets_vip_player = 2131231271;

    public static int src_assets_vip_plusbanner = 2131231272;

    public static int src_assets_vip_popular = 2131231273;

    public static int src_assets_vip_prime = 2131231274;

    public static int src_assets_vip_private = 2131231275;

    public static int src_assets_vip_qrexamplewhite = 2131231276;

    public static int src_assets_vip_star2 = 2131231277;

    public static int src_assets_vip_twist_plus_logo = 2131231278;

    public static int src_assets_zone = 2131231279;
  }

  public static final class font {
    private font() {}

    public static int icomoon = 2131296256;

    public static int icomoon_copy = 2131296257;

    public static int icomoon_family = 2131296258;

    public static int playfair_display = 2131296260;

    public static int playfairdisplay_italic = 2131296261;

    public static int playfairdisplay_regular = 2131296262;

    public static int playfairdisplayfull = 2131296263;

    public static int roboto = 2131296264;

    public static int roboto_black = 2131296265;

    public static int roboto_blackitalic = 2131296266;

    public static int roboto_bold = 2131296267;

    public static int roboto_bolditalic = 2131296268;

    public static int roboto_condensed = 2131296269;

    public static int roboto_italic = 2131296270;

    public static int roboto_light = 2131296271;

    public static int roboto_lightitalic = 2131296272;

    public static int roboto_medium = 2131296273;

    public static int roboto_mediumitalic = 2131296275;

    public static int roboto_regular = 2131296276;

    public static int roboto_thin = 2131296277;

    public static int roboto_thinitalic = 2131296278;

    public static int robotocondensed = 2131296279;

    public static int robotocondensed_bold = 2131296280;

    public static int robotocondensed_light = 2131296281;

    public static int robotocondensed_medium = 2131296282;

    public static int robotocondensed_regular = 2131296283;

    public static int robotocondensed_semibold = 2131296284;

    public static int work_sans = 2131296285;

    public static int worksansbold = 2131296286;

    public static int worksanslight = 2131296287;

    public static int worksansmedium = 2131296288;

    public static int worksansregular = 2131296289;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131427382;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int birthdayicon = 2131623936;

    public static int birthdayicon_foreground = 2131623937;

    public static int birthdayicon_round = 2131623938;

    public static int ekim29 = 2131623939;

    public static int ic_launcher = 2131623940;

    public static int ic_launcher_round = 2131623941;
  }

  public static final class raw {
    private raw() {}

    public static int src_assets_kombin_loading = 2131755010;

    public static int src_assets_twist_logo = 2131755011;
  }

  public static final class string {
    private string() {}

    public static int CODE_PUSH_APK_BUILD_TIME = 2131820544;

    public static int CodePushDeploymentKey = 2131820545;

    public static int CodePushPublicKey = 2131820546;

    public static int CodePushServerUrl = 2131820547;

    public static int app_name = 2131820578;

    public static int com_google_firebase_crashlytics_mapping_file_id = 2131820620;

    public static int default_web_client_id = 2131820671;

    public static int facebook_app_id = 2131820752;

    public static int facebook_client_token = 2131820753;

    public static int firebase_database_url = 2131820755;

    public static int gcm_defaultSenderId = 2131820756;

    public static int google_api_key = 2131820757;

    public static int google_app_id = 2131820758;

    public static int google_crash_reporting_api_key = 2131820759;

    public static int google_storage_bucket = 2131820760;

    public static int project_id = 2131820894;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131886090;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 2132017154;
  }
}
