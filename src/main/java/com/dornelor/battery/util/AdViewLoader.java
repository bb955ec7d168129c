/*
 * Returns the placement's native ad view, inflated into native_ad_full, or null when the ad SDK
 * has no native ad ready.
 */
package com.dornelor.battery.util;

import android.view.View;

import com.android.client.AndroidSdk;
import com.dornelor.battery.R;

/**
 * The native ad of a placement, or null while the ad SDK has none.
 */
public class AdViewLoader {
    public View loadView(String placement, Object listener) {
        if (!AndroidSdk.hasNativeAd(placement, 2)) {
            return null;
        }
        return AndroidSdk.peekNativeAdViewWithLayout(placement, 2, R.layout.native_ad_full, listener);
    }
}
