package com.norvomex.utils;

import android.content.Context;

/**
 * The same jobs as {@link com.norvomex.util.PrefsUtil} under the names that the scan result uses.
 */
public class PrefsUtil {
    public static int dpToPx(Context context, float dp) {
        return com.norvomex.util.PrefsUtil.dp2px(context, Math.round(dp));
    }

    public static void openAppStore(Context context, String packageName) {
        com.norvomex.util.PrefsUtil.openMarket(context, packageName);
    }
}
