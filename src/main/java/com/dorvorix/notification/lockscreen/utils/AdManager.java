package com.dorvorix.notification.lockscreen.utils;

import android.content.Context;
import android.view.View;

import com.google.android.ads.nativetemplates.TemplateView;

/**
 * Ads, standing in for the ad network that this build does not reach: no ad is fetched, and an ad
 * template is shown only while ads are on (AppUtils.enabled, i.e. not the pro version).
 */
public class AdManager {
    private static AdManager instance;

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public static void initAds(Context context) {
        getInstance(context);
    }

    /**
     * Would fetch the next ads from the network; there is none to ask.
     */
    public void loadAds() {
    }

    public void showNativeAd(TemplateView template, boolean show) {
        if (template != null) {
            template.setVisibility(show && AppUtils.enabled ? View.VISIBLE : View.GONE);
        }
    }
}
