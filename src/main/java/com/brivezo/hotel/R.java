package com.brivezo.hotel;

public final class R {
    public static final class anim {
        /** 透明度渐变动画 
         */
        public static final int anim_alpha_out=0x7f040000;
        public static final int anim_zoom_center_enter=0x7f040001;
        public static final int anim_zoom_center_out=0x7f040002;
        public static final int slide_left_in=0x7f040003;
        public static final int slide_left_out=0x7f040004;
        public static final int slide_none_move=0x7f040005;
        public static final int slide_right_in=0x7f040006;
        public static final int slide_right_out=0x7f040007;
        public static final int slide_top_in=0x7f040008;
        public static final int slide_top_out=0x7f040009;
    }
    public static final class attr {
        /** The name of the parent to return to when the up button is pressed. Should be
         *  a dot separated pair of strings that can be translated into a package qualified
         *  class name: e.g. com.example.myapp .MainActivity
         
         *  <p>Must be a string value, using '\\;' to escape characters such as
         * '\\n' or '\\uxxxx' for a unicode character.
         
         * @attr description
         */
        public static final int parent=0x7f010000;
    }
    public static final class color {
        public static final int app_blue=0x7f050033;
        public static final int bg_app_frame=0x7f050030;
        public static final int bg_cinema_map=0x7f050028;
        public static final int bg_circle_list_selected=0x7f05001e;
        public static final int bg_circle_list_unselected=0x7f05001f;
        public static final int bg_circle_overlay=0x7f050019;
        public static final int bg_color_count_down=0x7f050009;
        public static final int bg_color_discount_price=0x7f05000a;
        public static final int bg_color_spn_cinema=0x7f050023;
        /** 验证码输入框颜色
 */
        public static final int bg_edit_validcode=0x7f05000d;
        public static final int bg_edit_validcode_pressed=0x7f05000e;
        /** 输入框背景
 */
        public static final int bg_edt_search=0x7f05004a;
        public static final int bg_feature_poster=0x7f05001b;
        public static final int bg_film_list_btn=0x7f050022;
        public static final int bg_list_district=0x7f050015;
        public static final int bg_location_detail=0x7f050018;
        public static final int bg_location_district=0x7f050025;
        public static final int bg_seat_view=0x7f050020;
        public static final int bg_sort_feature=0x7f050021;
        public static final int border_cinema_map=0x7f050029;
        public static final int border_circle_overlay=0x7f05001a;
        public static final int btn_color_choose_seat_back=0x7f050032;
        public static final int color_account_my_bottom=0x7f050042;
        /** 应用中的主色
 */
        public static final int color_app_blue=0x7f050046;
        /** 应用的背景色
 */
        public static final int color_bg_app_frame=0x7f050048;
        /** 底部栏的背景色
 */
        public static final int color_bg_bottom_bar=0x7f050049;
        public static final int color_bg_btn=0x7f050036;
        /** 选择城市 — 字母背景 — 主要用于选中效果
 */
        public static final int color_bg_choose_city_zimu_selected=0x7f050047;
        /** 选择城市 — 输入框
 */
        public static final int color_bg_edt=0x7f05004f;
        /** 界面头部背景
 */
        public static final int color_bg_title_bar=0x7f050043;
        public static final int color_buy_activity=0x7f050039;
        public static final int color_buy_can_bid=0x7f050038;
        public static final int color_buy_cannot_buy=0x7f05003b;
        public static final int color_buy_coupon=0x7f05003a;
        public static final int color_buy_ready_show=0x7f050037;
        /** 分割线颜色
 */
        public static final int color_divider_price_list_able=0x7f050051;
        /** 列表界面 — 价格界面里面的分割线颜色
 */
        public static final int color_divider_price_list_unable=0x7f050050;
        public static final int color_film_in_area=0x7f050044;
        public static final int color_film_out_area=0x7f050045;
        /** 应用中的辅色
 */
        public static final int color_kkz_blue=0x7f05004b;
        /** 辅色的深色，比辅色颜色深
 */
        public static final int color_kkz_blue_dark=0x7f05004c;
        /** 列表界面 — 影院名称和电影名称的颜色
 */
        public static final int color_list_film_name=0x7f05003c;
        public static final int color_room_status_able=0x7f05004d;
        public static final int color_room_status_unable=0x7f05004e;
        public static final int color_title_normal=0x7f05003f;
        public static final int color_title_selected=0x7f05003d;
        public static final int color_title_sift_feature=0x7f050024;
        public static final int color_title_sub=0x7f05003e;
        public static final int color_txt_cinema_info=0x7f050041;
        public static final int color_txt_title_bar=0x7f050040;
        public static final int date_radio_checked_gradient_end=0x7f050012;
        public static final int date_radio_checked_gradient_start=0x7f050011;
        public static final int date_radio_normal_gradient_end=0x7f050014;
        public static final int date_radio_normal_gradient_start=0x7f050013;
        public static final int date_radio_stroke_color=0x7f050010;
        public static final int divider_list_district=0x7f050016;
        public static final int divider_list_feature=0x7f05001c;
        public static final int divider_list_film=0x7f05001d;
        public static final int spn_color_gray=0x7f050002;
        public static final int txt_color_black=0x7f050005;
        public static final int txt_color_blessingword_tip=0x7f05000f;
        public static final int txt_color_blue=0x7f050008;
        /** 泥土的颜色
         */
        public static final int txt_color_dirt=0x7f050000;
        public static final int txt_color_gray=0x7f050003;
        public static final int txt_color_green=0x7f050001;
        public static final int txt_color_red=0x7f050007;
        public static final int txt_color_white=0x7f050006;
        public static final int txt_price_green=0x7f050004;
        public static final int txt_sort_selected=0x7f05000b;
        public static final int txt_sort_unselected=0x7f05000c;
        public static final int txt_sub_film_detail=0x7f050026;
        public static final int txt_sub_film_detail_info=0x7f050027;
        public static final int txt_location_detail=0x7f050017;
        public static final int txt_cinema_map_cinema_tel=0x7f05002a;
        public static final int txt_list_feature_hall=0x7f05002b;
        public static final int txt_list_feature_film=0x7f05002c;
        public static final int txt_color_remain_money=0x7f05002d;
        public static final int txt_coupon_remain_count=0x7f05002e;
        public static final int txt_coupon_use_out=0x7f05002f;
        public static final int txt_color_max_seat=0x7f050031;
        public static final int txt_color_brown=0x7f050034;
        public static final int txt_color_light_gray=0x7f050035;
    }
    public static final class drawable {
        public static final int add_fav=0x7f020000;
        public static final int anim_loading=0x7f020001;
        public static final int bg_btn_round=0x7f020002;
        public static final int bg_choose_city_zimu_listview=0x7f020003;
        public static final int bg_comment_content=0x7f020004;
        public static final int bg_comment_hotel=0x7f020005;
        public static final int bg_edt_baseline=0x7f020006;
        public static final int bg_edt_search=0x7f020007;
        public static final int bg_lay_bid=0x7f020008;
        public static final int bg_lay_my_location=0x7f020009;
        public static final int bg_list_item_circle=0x7f02000a;
        public static final int bg_location_circle_selected=0x7f02000b;
        public static final int bg_map_item_popup_window=0x7f02000c;
        public static final int bg_map_route_popup_window=0x7f02000d;
        public static final int bg_numpicker=0x7f02000e;
        public static final int bg_popup_window_hotel_0_200=0x7f02000f;
        public static final int bg_popup_window_hotel_200_300=0x7f020010;
        public static final int bg_popup_window_hotel_300_500=0x7f020011;
        public static final int bg_popup_window_hotel_500=0x7f020012;
        public static final int bg_progress_bar=0x7f020013;
        public static final int bg_progress_dialog=0x7f020014;
        public static final int bg_search_submit=0x7f020015;
        public static final int bg_txt_room_able=0x7f020016;
        public static final int bg_txt_room_unable=0x7f020017;
        public static final int bid_indicator=0x7f020018;
        public static final int bid_smile=0x7f020019;
        public static final int btn_account_login=0x7f02001a;
        public static final int btn_blank=0x7f02001b;
        public static final int btn_change_city=0x7f02001c;
        public static final int btn_checkbox_city=0x7f02001d;
        public static final int chk_cinema_selected=0x7f02001e;
        public static final int color_txt_account_home=0x7f02001f;
        public static final int color_txt_comment_type=0x7f020020;
        public static final int comment_bad=0x7f020021;
        public static final int comment_good=0x7f020022;
        public static final int comment_normal=0x7f020023;
        public static final int divider_list_film=0x7f020024;
        public static final int flag=0x7f020025;
        public static final int frame_edt_txt=0x7f020026;
        public static final int haccount=0x7f020027;
        public static final int hnearby=0x7f020028;
        public static final int hotel_star_normal=0x7f020029;
        public static final int hotel_star_selected=0x7f02002a;
        public static final int hotel_star_white_map=0x7f02002b;
        public static final int hsearch=0x7f02002c;
        public static final int htheme=0x7f02002d;
        public static final int ic_launcher=0x7f02002e;
        public static final int ic_pulltorefresh_arrow=0x7f02002f;
        public static final int ic_whole_city=0x7f020030;
        public static final int icon_account_bind_weibo=0x7f020031;
        public static final int icon_account_call=0x7f020032;
        public static final int icon_account_change_password=0x7f020033;
        public static final int icon_account_charge=0x7f020034;
        public static final int icon_account_integral=0x7f020035;
        public static final int icon_account_login=0x7f020036;
        public static final int icon_account_logout=0x7f020037;
        public static final int icon_account_more=0x7f020038;
        public static final int icon_add=0x7f020039;
        public static final int icon_arrow=0x7f02003a;
        public static final int icon_arrow_order=0x7f02003b;
        public static final int icon_bed=0x7f02003c;
        public static final int icon_bell=0x7f02003d;
        public static final int icon_bid=0x7f02003e;
        public static final int icon_bid_bottom=0x7f02003f;
        public static final int icon_bid_loading=0x7f020040;
        public static final int icon_call_pivot=0x7f020041;
        public static final int icon_cancel=0x7f020042;
        public static final int icon_card_select=0x7f020043;
        public static final int icon_card_unselect=0x7f020044;
        public static final int icon_close=0x7f020045;
        public static final int icon_close_edt=0x7f020046;
        public static final int icon_comment=0x7f020047;
        public static final int icon_delete=0x7f020048;
        public static final int icon_delete_order=0x7f020049;
        public static final int icon_done=0x7f02004a;
        public static final int icon_expand=0x7f02004b;
        public static final int icon_faved=0x7f02004c;
        public static final int icon_info=0x7f02004d;
        public static final int icon_integral=0x7f02004e;
        public static final int icon_komovie=0x7f02004f;
        public static final int icon_load=0x7f020050;
        public static final int icon_loading=0x7f020051;
        public static final int icon_logo=0x7f020052;
        public static final int icon_long_press_marker=0x7f020053;
        public static final int icon_map_marker_hotel_0_200=0x7f020054;
        public static final int icon_map_marker_hotel_200_300=0x7f020055;
        public static final int icon_map_marker_hotel_300_500=0x7f020056;
        public static final int icon_map_marker_hotel_500=0x7f020057;
        public static final int icon_mapview=0x7f020058;
        public static final int icon_minus=0x7f020059;
        public static final int icon_net_next=0x7f02005a;
        public static final int icon_new_card=0x7f02005b;
        public static final int icon_next=0x7f02005c;
        public static final int icon_not_faved=0x7f02005d;
        public static final int icon_order=0x7f02005e;
        public static final int icon_page_next=0x7f02005f;
        public static final int icon_path=0x7f020060;
        public static final int icon_pay_tip=0x7f020061;
        public static final int icon_phone=0x7f020062;
        public static final int icon_plus=0x7f020063;
        public static final int icon_progressbar_round=0x7f020064;
        public static final int icon_search_submit=0x7f020065;
        public static final int icon_smile=0x7f020066;
        public static final int icon_star=0x7f020067;
        public static final int loading_1=0x7f020068;
        public static final int loading_2=0x7f020069;
        public static final int loading_3=0x7f02006a;
        public static final int loading_4=0x7f02006b;
        public static final int loading_normal=0x7f02006c;
        public static final int loading_splash=0x7f02006d;
        public static final int logo_company=0x7f02006e;
        public static final int marker_gpsvalid=0x7f02006f;
        public static final int mask_explore=0x7f020070;
        public static final int mback=0x7f020071;
        public static final int mdone=0x7f020072;
        public static final int naccount=0x7f020073;
        public static final int nnearby=0x7f020074;
        public static final int nsearch=0x7f020075;
        public static final int ntheme=0x7f020076;
        public static final int ratingstart=0x7f020077;
        public static final int remove_fav=0x7f020078;
        public static final int shape_num_mark=0x7f020079;
        public static final int shape_radio_comment_checked=0x7f02007a;
        public static final int shape_radio_comment_normal=0x7f02007b;
        public static final int shape_thumb=0x7f02007c;
        public static final int theme_country_img=0x7f02007d;
        public static final int theme_local_img=0x7f02007e;
        public static final int theme_lover_img=0x7f02007f;
        public static final int theme_luxury_img=0x7f020080;
        public static final int theme_special_img=0x7f020081;
        public static final int thumb_line=0x7f020082;
        public static final int vouch_msg_back=0x7f020083;
    }
    public static final class id {
        public static final int tag_first=0x7f060000;
        public static final int tag_second=0x7f060001;
        public static final int img_front=0x7f060004;
        public static final int img_gray_back=0x7f060003;
        public static final int lay=0x7f060002;
        /** Title Bar
 */
        public static final int title_bar=0x7f06000e;
        public static final int lay_title=0x7f06000b;
        public static final int lay_title_bar=0x7f06000c;
        public static final int lay_head_title=0x7f060005;
        public static final int txt_head_title=0x7f060006;
        public static final int txt_sub_title=0x7f06000d;
        public static final int lay_back=0x7f060007;
        public static final int img_btn_back=0x7f060008;
        public static final int vs_switcher=0x7f060009;
        public static final int lay_net=0x7f06001d;
        public static final int img_mask=0x7f06000a;
        public static final int imgView_logo_ko_movie=0x7f060015;
        public static final int linear_layout_01=0x7f060016;
        public static final int imgView_logo_company=0x7f060017;
        public static final int txt_company=0x7f060018;
        public static final int txt_version=0x7f060019;
        public static final int lay_com_info=0x7f06001a;
        public static final int txt_copyright_01=0x7f06001b;
        public static final int txt_copyright_02=0x7f06001c;
        public static final int lay_top=0x7f06001f;
        public static final int lay_middle=0x7f060024;
        public static final int txt_com_intro=0x7f06001e;
        public static final int lay_bottom=0x7f060013;
        public static final int lay_account_info=0x7f06000f;
        public static final int txt_account_islogin=0x7f060010;
        public static final int txt_account_credit=0x7f060011;
        public static final int lay_account_login_register=0x7f060020;
        public static final int btn_account_login_register=0x7f060021;
        public static final int lay_account_logout=0x7f060022;
        public static final int btn_account_logout=0x7f060023;
        public static final int lay_change_circle=0x7f060014;
        public static final int txt_location_tip=0x7f060012;
        public static final int lay_root=0x7f060081;
        public static final int lay_list_root=0x7f060051;
        public static final int lay_redem_integral=0x7f060047;
        public static final int txt_integral=0x7f060044;
        public static final int txt_tip=0x7f060045;
        public static final int lv=0x7f0600f6;
        public static final int lay_load_komovie=0x7f060046;
        public static final int lay_use_integral=0x7f060048;
        public static final int edt_suggestion=0x7f06009e;
        public static final int btn_submit=0x7f060042;
        public static final int txt_more_feedback=0x7f06004f;
        public static final int txt_more_about=0x7f060050;
        public static final int lay_order=0x7f060052;
        public static final int rlay01=0x7f060054;
        public static final int txt0=0x7f060053;
        public static final int txt9=0x7f060055;
        public static final int txt1=0x7f060057;
        public static final int txt_order_no=0x7f060056;
        public static final int txt_order_date=0x7f06005b;
        public static final int txt2=0x7f06005a;
        public static final int txt_order_status=0x7f060058;
        public static final int txt3=0x7f06005d;
        public static final int txt_hotel_name=0x7f060062;
        public static final int txt_order_money=0x7f06005e;
        public static final int txt4=0x7f060061;
        public static final int txt5=0x7f060064;
        public static final int txt_hotel_address=0x7f060065;
        public static final int txt_checkin_date=0x7f06006b;
        public static final int txt6=0x7f060067;
        public static final int txt_order_pay_type=0x7f060068;
        public static final int txt7=0x7f06006a;
        public static final int txt_room_type=0x7f060071;
        public static final int txt8=0x7f06006d;
        public static final int txt_checkout_date=0x7f06006e;
        public static final int txt10=0x7f06006f;
        public static final int txt11=0x7f060070;
        public static final int txt_checkin_name=0x7f060074;
        public static final int txt12=0x7f060073;
        public static final int txt01=0x7f060043;
        public static final int txt02=0x7f060059;
        public static final int txt03=0x7f06005c;
        public static final int txt04=0x7f060060;
        public static final int txt05=0x7f060063;
        public static final int txt06=0x7f060066;
        public static final int txt07=0x7f060069;
        public static final int txt08=0x7f06006c;
        public static final int txt_order_price=0x7f06007c;
        public static final int rlay02=0x7f060072;
        public static final int txt_guarantee_tip=0x7f06007d;
        public static final int edit_phone=0x7f06004b;
        public static final int edit_password=0x7f06004c;
        public static final int btn_login=0x7f06004d;
        public static final int btn_find_password=0x7f06004e;
        public static final int lay_call_service=0x7f060075;
        public static final int lay_cancel_order=0x7f060076;
        public static final int lay_comment=0x7f060077;
        public static final int btn_call_service=0x7f06011e;
        public static final int edit_check_num=0x7f06007a;
        public static final int edit_repassword=0x7f060078;
        public static final int btn_get_check_num=0x7f06007b;
        public static final int edit_confirm_repassword=0x7f06003a;
        public static final int edit_new_password=0x7f060037;
        public static final int edit_old_password=0x7f060035;
        public static final int btn_bad=0x7f060040;
        public static final int btn_middle=0x7f06003f;
        public static final int btn_well=0x7f06003e;
        public static final int radio_group_comment=0x7f06003d;
        public static final int edt_comment=0x7f060041;
        public static final int btn_confirm=0x7f06003b;
        public static final int lay_zimulist=0x7f060090;
        public static final int lay_zimu=0x7f06008f;
        public static final int lay_close=0x7f060091;
        public static final int txt_selected_city_zimu=0x7f06008e;
        public static final int txt_region=0x7f0600d6;
        public static final int txt_hotel_price=0x7f0600d5;
        public static final int edt_hotel_name=0x7f0600d4;
        public static final int btn_search=0x7f0600d9;
        public static final int txt_start_time=0x7f0600d7;
        public static final int img_theme=0x7f0600db;
        public static final int txt_theme1_count=0x7f0600dc;
        public static final int txt_theme2_count=0x7f0600de;
        public static final int txt_theme3_count=0x7f0600e0;
        public static final int txt_theme4_count=0x7f0600e2;
        public static final int txt_theme5_count=0x7f0600e4;
        public static final int lay_theme1=0x7f0600da;
        public static final int lay_theme2=0x7f0600dd;
        public static final int lay_theme3=0x7f0600df;
        public static final int lay_theme4=0x7f0600e1;
        public static final int lay_theme5=0x7f0600e3;
        public static final int edt_stay_day=0x7f0600d8;
        public static final int lay_hotel_name=0x7f06005f;
        public static final int lay_content=0x7f060117;
        public static final int lay_list=0x7f06009a;
        public static final int imgView_loading=0x7f0600e5;
        public static final int img_hotel=0x7f0600e7;
        public static final int txt_biding=0x7f0600e6;
        public static final int img_cancle_fav=0x7f0600e8;
        public static final int lay_star=0x7f0600a9;
        public static final int txt_star=0x7f0600aa;
        public static final int btn_deal_order=0x7f06011d;
        public static final int img_star1=0x7f0600e9;
        public static final int img_star2=0x7f0600ea;
        public static final int img_star3=0x7f0600eb;
        public static final int img_star4=0x7f0600ec;
        public static final int img_star5=0x7f0600ed;
        public static final int txt_star0=0x7f0600ee;
        public static final int llay01=0x7f0600d0;
        public static final int lay_hotel_star=0x7f060092;
        public static final int txt_hotel_star=0x7f060093;
        public static final int lay_room_type=0x7f060094;
        public static final int numpicker_1=0x7f060095;
        public static final int numpicker_2=0x7f060096;
        public static final int numpicker_3=0x7f060097;
        public static final int numpicker_4=0x7f060098;
        public static final int txt_price_indictor=0x7f060099;
        public static final int lay_list_bid=0x7f06009d;
        public static final int lay_my_location=0x7f06009b;
        public static final int lay_city_center=0x7f06009c;
        public static final int txt_customer_name=0x7f0600cf;
        public static final int edt_customer_name=0x7f06009f;
        public static final int txt_phone=0x7f0600d1;
        public static final int edt_phone=0x7f0600a3;
        public static final int lay_arrive_time=0x7f0600a4;
        public static final int txt_arrive_time=0x7f0600a5;
        public static final int edt_owner_name=0x7f060088;
        public static final int txt_certificate_type=0x7f060087;
        public static final int edt_certificate_num=0x7f060089;
        public static final int txt_pay_type=0x7f060082;
        public static final int edt_card_num=0x7f060084;
        public static final int txt_valid_time=0x7f060085;
        public static final int edt_auth_code=0x7f060086;
        public static final int btn_save=0x7f06008a;
        public static final int edt_search=0x7f06008c;
        public static final int lay_search=0x7f06008b;
        public static final int btn_clear=0x7f06008d;
        public static final int lay_refresh=0x7f0600c9;
        public static final int lay_account_collect_hotel=0x7f060025;
        public static final int btn_account_collect_hotel=0x7f060026;
        public static final int lay_account_manage_order=0x7f060027;
        public static final int btn_account_manage_order=0x7f060028;
        public static final int lay_account_integral=0x7f060029;
        public static final int btn_account_integral=0x7f06002a;
        public static final int lay_account_change_password=0x7f06002b;
        public static final int btn_account_change_password=0x7f06002c;
        public static final int lay_account_call=0x7f06002d;
        public static final int btn_account_call=0x7f06002e;
        public static final int lay_account_more=0x7f06002f;
        public static final int btn_account_more=0x7f060030;
        public static final int TableRow01=0x7f060033;
        public static final int TextView01=0x7f060079;
        public static final int TextView02=0x7f060039;
        public static final int TextView03=0x7f060034;
        public static final int TextView04=0x7f06004a;
        public static final int txt_title=0x7f060031;
        public static final int tableLayout1=0x7f060032;
        public static final int TableRow02=0x7f060036;
        public static final int TableRow03=0x7f060038;
        public static final int TableRow04=0x7f060049;
        public static final int lay_listview_footer=0x7f0600f7;
        public static final int lay_load_more_progress=0x7f0600f8;
        public static final int foot_progressBar=0x7f0600f9;
        public static final int foot_txt_load_more=0x7f0600fb;
        public static final int foot_txt_updating=0x7f0600fa;
        public static final int txt_message=0x7f0600fc;
        public static final int progress=0x7f0600fd;
        public static final int progress_percent=0x7f0600fe;
        public static final int progress_number=0x7f0600ff;
        public static final int pull_to_refresh_progress=0x7f0600f3;
        public static final int pull_to_refresh_image=0x7f0600f4;
        public static final int lv_credit_card=0x7f06007e;
        public static final int lay_new_card=0x7f06007f;
        public static final int lay_next=0x7f060080;
        public static final int lay_submit=0x7f060083;
        public static final int lay_order_manage=0x7f0600d3;
        public static final int txt_0=0x7f0600d2;
        public static final int llay1=0x7f060122;
        public static final int grid_fav_hotel=0x7f06003c;
        public static final int lay_pay=0x7f0600b1;
        public static final int lay_fax=0x7f0600ad;
        public static final int txt_fax=0x7f0600ae;
        public static final int lay_hot_line=0x7f0600ab;
        public static final int txt_hot_line=0x7f0600ac;
        public static final int lay_home=0x7f0600a6;
        public static final int lay_hotel_detail=0x7f0600a8;
        public static final int scroll_detail=0x7f0600a7;
        public static final int lay_characteristic=0x7f0600af;
        public static final int txt_characteristic=0x7f0600b0;
        public static final int txt_pay=0x7f0600b2;
        public static final int lay_service=0x7f0600b3;
        public static final int txt_service=0x7f0600b4;
        public static final int lay_photos=0x7f0600b6;
        public static final int sv_photo=0x7f0600b5;
        public static final int lay_poster_original=0x7f0600b8;
        public static final int img_poster_original=0x7f0600b9;
        public static final int txt_desc=0x7f0600b7;
        public static final int lay_collect_hotel=0x7f0600ba;
        public static final int scroll_view=0x7f0600bd;
        public static final int lay_call_hotel=0x7f0600bc;
        public static final int img_hotel_map=0x7f0600be;
        public static final int txt_hotel_traffic=0x7f0600bf;
        public static final int lay_route=0x7f0600c2;
        public static final int lay_collect=0x7f0600c0;
        public static final int lay_uncollect=0x7f0600c1;
        public static final int lay_uncollect_hotel=0x7f0600bb;
        public static final int lay_checkin_date=0x7f0600c3;
        public static final int txt_date=0x7f0600c4;
        public static final int btn_change_date=0x7f0600c5;
        public static final int lay_date_count=0x7f0600c6;
        public static final int txt_date_count=0x7f0600c7;
        public static final int btn_change_date_count=0x7f0600c8;
        public static final int txt_good=0x7f0600ca;
        public static final int txt_middle=0x7f0600cb;
        public static final int txt_bad=0x7f0600cc;
        public static final int lay_catch=0x7f0600f0;
        public static final int img_catch=0x7f0600f5;
        public static final int lay_head=0x7f0600f1;
        public static final int txt_head=0x7f0600f2;
        public static final int lay_header_root=0x7f0600ef;
        public static final int btn_add_room_count=0x7f0600a0;
        public static final int txt_room_count=0x7f0600a1;
        public static final int btn_decrease_room_count=0x7f0600a2;
        public static final int lay_img_closed=0x7f060108;
        public static final int lay_price=0x7f060109;
        public static final int txt_view_price_start=0x7f06010a;
        public static final int txt_low_price=0x7f06010b;
        public static final int txt_view_price_end=0x7f06010c;
        public static final int txt_user_name=0x7f06010d;
        public static final int txt_comment_date=0x7f06010e;
        public static final int txt_comment_content=0x7f060110;
        public static final int lay_click_bottom=0x7f06011b;
        public static final int txt_check_in_time=0x7f0600cd;
        public static final int txt_check_out_time=0x7f0600ce;
        public static final int txt_check_date=0x7f060118;
        public static final int txt_cancel_time=0x7f060119;
        public static final int txt_price=0x7f06011a;
        public static final int txt_region_name=0x7f06011f;
        public static final int lay_room_status=0x7f060120;
        public static final int txt_room_status=0x7f060121;
        public static final int lay_del_order=0x7f06011c;
        public static final int txt_del=0x7f060112;
        public static final int lay_card=0x7f060111;
        public static final int txt_card_no=0x7f060113;
        public static final int img_comment_type=0x7f06010f;
        public static final int view_room_status=0x7f060128;
        public static final int txt_money_sign=0x7f060123;
        public static final int txt_single_price=0x7f060124;
        public static final int txt_room_name=0x7f060125;
        public static final int txt_floor=0x7f060127;
        public static final int img_select=0x7f060114;
        public static final int txt_hotel_district=0x7f060115;
        public static final int txt_hotel_distance=0x7f060116;
        public static final int lLayout_circle=0x7f060100;
        public static final int txt_area_name=0x7f060102;
        public static final int check_area=0x7f060103;
        public static final int group_list_item_text=0x7f060104;
        public static final int lay_city=0x7f060105;
        public static final int txt_city_name=0x7f060106;
        public static final int check_city=0x7f060107;
        public static final int txt_room_area=0x7f060126;
        public static final int circle_name=0x7f060101;
        public static final int hotel_name=0x7f060137;
        public static final int hotel_price=0x7f060138;
        public static final int lay_btn_buy=0x7f060129;
        public static final int txt_action=0x7f06012a;
        public static final int scrollview=0x7f06012b;
        public static final int lay_in=0x7f06012c;
        public static final int txt_num0=0x7f06012d;
        public static final int txt_num1=0x7f06012e;
        public static final int txt_num2=0x7f06012f;
        public static final int txt_num3=0x7f060130;
        public static final int txt_num4=0x7f060131;
        public static final int txt_num5=0x7f060132;
        public static final int txt_num6=0x7f060133;
        public static final int txt_num7=0x7f060134;
        public static final int txt_num8=0x7f060135;
        public static final int txt_num9=0x7f060136;
        public static final int PoiName=0x7f06013b;
        public static final int LinearLayoutPopup=0x7f060139;
        public static final int LinearLayoutPoi=0x7f06013a;
        public static final int route_content=0x7f06013c;
    }
    public static final class layout {
        /** Loading Activity
         */
        public static final int activity_loading=0x7f030000;
        public static final int activity_loading_hotel=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int activity_pivot_home=0x7f030003;
        public static final int activity_pivot_home_account_login=0x7f030004;
        public static final int activity_pivot_home_bid_success=0x7f030005;
        public static final int activity_pivot_home_hotel=0x7f030006;
        public static final int activity_pivot_home_main=0x7f030007;
        public static final int activity_pivot_home_region=0x7f030008;
        public static final int activity_pivot_home_theme_hotel=0x7f030009;
        public static final int activity_sub_about=0x7f03000a;
        public static final int activity_sub_account=0x7f03000b;
        public static final int activity_sub_account_change_password=0x7f03000c;
        public static final int activity_sub_account_collect_hotel=0x7f03000d;
        public static final int activity_sub_account_hotel_comment=0x7f03000e;
        public static final int activity_sub_account_integral=0x7f03000f;
        public static final int activity_sub_account_login=0x7f030010;
        public static final int activity_sub_account_more=0x7f030011;
        public static final int activity_sub_account_order=0x7f030012;
        public static final int activity_sub_account_order_detail=0x7f030013;
        public static final int activity_sub_account_register=0x7f030014;
        public static final int activity_sub_account_select_credit_card=0x7f030015;
        public static final int activity_sub_bid_success=0x7f030016;
        public static final int activity_sub_bind_credit_card=0x7f030017;
        public static final int activity_sub_choose_city=0x7f030018;
        public static final int activity_sub_dialog_bid=0x7f030019;
        public static final int activity_sub_explore=0x7f03001a;
        public static final int activity_sub_feedback=0x7f03001b;
        public static final int activity_sub_fill_order=0x7f03001c;
        public static final int activity_sub_fill_order_for_bid=0x7f03001d;
        public static final int activity_sub_hotel_appraise=0x7f03001e;
        public static final int activity_sub_hotel_comment=0x7f03001f;
        public static final int activity_sub_hotel_info=0x7f030020;
        public static final int activity_sub_hotel_info_bid_success=0x7f030021;
        public static final int activity_sub_hotel_location=0x7f030022;
        public static final int activity_sub_hotel_location_bid_success=0x7f030023;
        public static final int activity_sub_hotel_price_list=0x7f030024;
        public static final int activity_sub_hotel_review=0x7f030025;
        public static final int activity_sub_order_submit=0x7f030026;
        public static final int activity_sub_order_success=0x7f030027;
        public static final int activity_sub_region_parent=0x7f030028;
        public static final int activity_sub_search=0x7f030029;
        public static final int activity_sub_search_hotel_list=0x7f03002a;
        public static final int activity_sub_theme_hotel=0x7f03002b;
        public static final int activity_sub_theme_hotel_list=0x7f03002c;
        public static final int dialog_bid_loading=0x7f03002d;
        /** Activity Account Fav Hotel
         */
        public static final int grid_item_fav_hotel=0x7f03002e;
        public static final int brivezo_header_list_view_tip=0x7f03002f;
        public static final int brivezo_header_list_view_txtview=0x7f030030;
        public static final int brivezo_listview=0x7f030031;
        public static final int brivezo_listview_footer=0x7f030032;
        public static final int brivezo_listview_no_divider=0x7f030033;
        public static final int brivezo_loading_progress_dialog=0x7f030034;
        public static final int list_item_area=0x7f030035;
        public static final int list_item_choose_area=0x7f030036;
        public static final int list_item_choose_city=0x7f030037;
        public static final int list_item_collect_hotel=0x7f030038;
        public static final int list_item_comment=0x7f030039;
        public static final int list_item_credit_card=0x7f03003a;
        public static final int list_item_hotel=0x7f03003b;
        public static final int list_item_order=0x7f03003c;
        public static final int list_item_region=0x7f03003d;
        public static final int list_item_room=0x7f03003e;
        public static final int list_item_search=0x7f03003f;
        public static final int number_picker=0x7f030040;
        public static final int popup_window_hotel=0x7f030041;
        public static final int popup_window_long_press=0x7f030042;
        public static final int popup_window_map_item=0x7f030043;
        public static final int popup_window_route=0x7f030044;
        public static final int seekbar_style=0x7f030045;
        public static final int seekbar_thumb=0x7f030046;
    }
    public static final class string {
        public static final int ERROR_MESSAGE_DEFAULT=0x7f070007;
        public static final int app_name=0x7f070000;
        public static final int change_password_status_fail=0x7f07000b;
        public static final int change_password_status_no_matches=0x7f07000c;
        public static final int change_password_status_password_not_correct=0x7f07000d;
        public static final int change_password_status_success=0x7f07000a;
        public static final int network_connect_error=0x7f07000e;
        public static final int network_unavaliable=0x7f070008;
        public static final int parent_account_login=0x7f070003;
        public static final int parent_bid_success=0x7f070006;
        public static final int parent_hotel=0x7f070005;
        public static final int parent_main=0x7f070001;
        public static final int parent_region=0x7f070002;
        public static final int parent_theme_hotel=0x7f070004;
        public static final int register_status_invalid_password_format=0x7f070010;
        public static final int register_status_wrong_mobile=0x7f07000f;
        public static final int txt_login_expired=0x7f070009;
    }
    public static final class style {
        /** Activity Dialog
         */
        public static final int DialogActivityTheme=0x7f080003;
        public static final int DialogConfirmPayStyle=0x7f080005;
        public static final int DialogLoadingStyle=0x7f080004;
        /** The main theme applied to the application.
         */
        public static final int KoHotelTheme=0x7f080000;
        public static final int hotelStarBar=0x7f080001;
        public static final int styleTxtNumPicker=0x7f080002;
    }
    public static final class styleable {
        /** Attributes that can be used with a BrivezoLayoutForPivot.
	       <p>Includes the following attributes:</p>
	       <table>
	       <colgroup align="left" />
	       <colgroup align="left" />
	       <tr><th>Attribute</th><th>Description</th></tr>
	       <tr><td><code>{@link #BrivezoLayoutForPivot_parent com.brivezo.hotel:parent}</code></td><td>The name of the parent to return to when the up button is pressed.</td></tr>
	       </table>
	       @see #BrivezoLayoutForPivot_parent
         */
        public static final int[] BrivezoLayoutForPivot = {
            0x7f010000
        };
        /** The name of the parent to return to when the up button is pressed. Should be
	     a dot separated pair of strings that can be translated into a package qualified
	     class name: e.g. <code>{@code com.example.myapp .MainActivity}</code> 
         * <p>Must be a string value, using '\\;' to escape characters such as
         * '\\n' or '\\uxxxx' for a unicode character.
         * 
	   @attr description
           */
        public static final int BrivezoLayoutForPivot_parent = 0;
    };
}
