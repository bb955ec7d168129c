package com.dornelor.qrscanner;

import com.dornelor.security.free.R;

/**
 * The QR scanner's resource ids under the names that its screens use: each field is the matching R id.
 */
public final class AppResources {
    public static final class LayoutRes {
        public static final int ivy_module_ivyui_nativa_ad = R.layout.ivy_module_ivyui_nativa_ad;
        public static final int ivy_qrsanner__camera = R.layout.ivy_qrsanner__camera;
        public static final int ivy_qrsanner__result_dialog_layout = R.layout.ivy_qrsanner__result_dialog_layout;
        public static final int ivy_qrsanner_activity_main = R.layout.ivy_qrsanner_activity_main;
    }

    public static final class IdRes {
        public static final int close = R.id.close;
        public static final int content = R.id.content;
        public static final int fl_my_container = R.id.fl_my_container;
        public static final int flashlight = R.id.flashlight;
        public static final int galary = R.id.galary;
        public static final int img = R.id.img;
        public static final int native_ad = R.id.native_ad;
        public static final int see = R.id.see;
        public static final int share = R.id.share;
    }

    public static final class StringRes {
        public static final int cancel = R.string.cancel;
        public static final int copy = R.string.copy;
        public static final int copy_suc = R.string.copy_suc;
        public static final int not_find_qr_code = R.string.not_find_qr_code;
        public static final int see = R.string.see;
    }

    public static final class DrawableRes {
        public static final int ivy_qrsanner_flashlight_off = R.drawable.ivy_qrsanner_flashlight_off;
        public static final int ivy_qrsanner_flashlight_on = R.drawable.ivy_qrsanner_flashlight_on;
        public static final int ivy_qrsanner_text = R.drawable.ivy_qrsanner_text;
        public static final int ivy_qrsanner_web = R.drawable.ivy_qrsanner_web;
    }
}
