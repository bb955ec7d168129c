package com.norvomex.mobi.clear;

/**
 * The cleaner's resource ids under the names that its files use: each field is the matching R id.
 */
public final class ResourceIds {
    public static final class id {
        public static final int abs_list = R.id.abs_list;
        public static final int ad_all = R.id.ad_all;
        public static final int ad_native_1 = R.id.ad_native_1;
        public static final int ad_native_2 = R.id.ad_native_2;
        public static final int apk_pro = R.id.apk_pro;
        public static final int apk_size = R.id.apk_size;
        public static final int app_apk_file = R.id.app_apk_file;
        public static final int app_cache = R.id.app_cache;
        public static final int app_data = R.id.app_data;
        public static final int app_log = R.id.app_log;
        public static final int app_ram = R.id.app_ram;
        public static final int app_unload_c = R.id.app_unload_c;
        public static final int bt_back = R.id.bt_back;
        public static final int bt_queren = R.id.bt_queren;
        public static final int cache_pro = R.id.cache_pro;
        public static final int cache_size = R.id.cache_size;
        public static final int check_all = R.id.check_all;
        public static final int clean_tongji = R.id.clean_tongji;
        public static final int clear = R.id.clear;
        public static final int clearList_view = R.id.clearList_view;
        public static final int clear_all_danwei = R.id.clear_all_danwei;
        public static final int clear_scroll = R.id.clear_scroll;
        public static final int data_pro = R.id.data_pro;
        public static final int data_size = R.id.data_size;
        public static final int delete_app = R.id.delete_app;
        public static final int huojian_all = R.id.huojian_all;
        public static final int img_list_item = R.id.img_list_item;
        public static final int iv_backg = R.id.iv_backg;
        public static final int iv_check = R.id.iv_check;
        public static final int iv_le = R.id.iv_le;
        public static final int iv_setting = R.id.iv_setting;
        public static final int iv_touying = R.id.iv_touying;
        public static final int listview = R.id.listview;
        public static final int ll_all = R.id.ll_all;
        public static final int ll_apk_file = R.id.ll_apk_file;
        public static final int ll_cache = R.id.ll_cache;
        public static final int ll_data = R.id.ll_data;
        public static final int ll_log = R.id.ll_log;
        public static final int ll_ram = R.id.ll_ram;
        public static final int ll_size = R.id.ll_size;
        public static final int ll_title_back = R.id.ll_title_back;
        public static final int ll_unload_c = R.id.ll_unload_c;
        public static final int log_pro = R.id.log_pro;
        public static final int log_size = R.id.log_size;
        public static final int normal_bar = R.id.normal_bar;
        public static final int ram_pro = R.id.ram_pro;
        public static final int ram_size = R.id.ram_size;
        public static final int rl_title = R.id.rl_title;
        public static final int scrollView = R.id.scrollView;
        public static final int search_container = R.id.search_container;
        public static final int search_edit_text = R.id.search_edit_text;
        public static final int success = R.id.success;
        public static final int text_list_item = R.id.text_list_item;
        public static final int tongzhi = R.id.tongzhi;
        public static final int tv_aft = R.id.tv_aft;
        public static final int tv_app = R.id.tv_app;
        public static final int tv_clear_all = R.id.tv_clear_all;
        public static final int tv_danwei = R.id.tv_danwei;
        public static final int tv_lajiwenjian = R.id.tv_lajiwenjian;
        public static final int tv_name = R.id.tv_name;
        public static final int tv_num = R.id.tv_num;
        public static final int tv_path = R.id.tv_path;
        public static final int tv_ram = R.id.tv_ram;
        public static final int tv_run_size_all = R.id.tv_run_size_all;
        public static final int tv_speed_tihsi = R.id.tv_speed_tihsi;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_zhuangtai = R.id.tv_zhuangtai;
        public static final int unload_pro = R.id.unload_pro;
        public static final int unload_size = R.id.unload_size;
    }

    public static final class layout {
        public static final int activity_setting = R.layout.activity_setting;
        public static final int activity_speed_up = R.layout.activity_speed_up;
        public static final int activity_success = R.layout.activity_success;
        public static final int horizontal_list_item = R.layout.horizontal_list_item;
        public static final int layout_all_file = R.layout.layout_all_file;
        public static final int layout_setting_item = R.layout.layout_setting_item;
        public static final int native_ad_full = R.layout.native_ad_full;
    }

    public static final class string {
        public static final int baimingdan_f = R.string.baimingdan_f;
        public static final int baimingdan_t = R.string.baimingdan_t;
        public static final int button_clear = R.string.button_clear;
        public static final int clean_bai = R.string.clean_bai;
        public static final int clean_success_title = R.string.clean_success_title;
        public static final int join_bai = R.string.join_bai;
        public static final int lab = R.string.lab;
        public static final int main_ing = R.string.main_ing;
        public static final int nor_laji = R.string.nor_laji;
        public static final int remove_bai = R.string.remove_bai;
        public static final int success_text2 = R.string.success_text2;
        public static final int toast_null = R.string.toast_null;
    }

    public static final class color {
        public static final int clear1 = R.color.clear1;
        public static final int clear2 = R.color.clear2;
        public static final int clear3 = R.color.clear3;
    }

    public static final class drawable {
        public static final int ignore_n = R.drawable.ignore_n;
        public static final int ignore_p = R.drawable.ignore_p;
    }

    public static final class anim {
        public static final int rotate_ni = R.anim.rotate_ni;
        public static final int translate_huojian = R.anim.translate_huojian;
        public static final int translate_success = R.anim.translate_success;
    }

    public static final class Ids {
        public static final int app_all_size = R.id.app_all_size;
        public static final int app_num = R.id.app_num;
        public static final int appname_tv = R.id.appname_tv;
        public static final int bt_queren = R.id.bt_queren;
        public static final int check = R.id.check;
        public static final int check_iv = R.id.check_iv;
        public static final int clear = R.id.clear;
        public static final int icon_iv = R.id.icon_iv;
        public static final int iv_backg = R.id.iv_backg;
        public static final int iv_setting = R.id.iv_setting;
        public static final int listview = R.id.listview;
        public static final int normal_bar = R.id.normal_bar;
        public static final int search_container = R.id.search_container;
        public static final int search_edit_text = R.id.search_edit_text;
        public static final int size_tv = R.id.size_tv;
        public static final int time_tv = R.id.time_tv;
        public static final int titl_iv = R.id.titl_iv;
        public static final int tongzhi = R.id.tongzhi;
        public static final int tv_app_lable = R.id.tv_app_lable;
        public static final int tv_app_size = R.id.tv_app_size;
        public static final int tv_app_time = R.id.tv_app_time;
        public static final int tv_title = R.id.tv_title;
    }

    public static final class Layouts {
        public static final int activity_app_mng = R.layout.activity_app_mng;
        public static final int layout_appmng_item = R.layout.layout_appmng_item;
        public static final int layout_file_item = R.layout.layout_file_item;
        public static final int layout_soft_list_item = R.layout.layout_soft_list_item;
    }

    public static final class Strings {
        public static final int app_mng_all_size = R.string.app_mng_all_size;
        public static final int app_mng_num = R.string.app_mng_num;
        public static final int app_mng_s = R.string.app_mng_s;
    }

    public static final class Colors {
        public static final int clear1 = R.color.clear1;
        public static final int clear2 = R.color.clear2;
        public static final int clear3 = R.color.clear3;
        public static final int clear_y_1 = R.color.clear_y_1;
        public static final int clear_y_2 = R.color.clear_y_2;
        public static final int clear_y_3 = R.color.clear_y_3;
    }

    public static final class Drawables {
        public static final int cl_noral = R.drawable.cl_noral;
        public static final int cl_pass = R.drawable.cl_pass;
        public static final int float_beijing = R.drawable.float_beijing;
        public static final int float_mengceng = R.drawable.float_mengceng;
        public static final int float_yuan = R.drawable.float_yuan;
        public static final int icon = R.drawable.icon;
        public static final int log_file = R.drawable.log_file;
        public static final int sousuo = R.drawable.sousuo;
    }
}
