// Part of the stand-in for the AppLovin MAX SDK, an ad service that can't be reached here: a
// full-screen ad that is ready once loaded, and that closes at once when shown.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

import java.util.HashMap;
import java.util.Map;

abstract class FullscreenAd {
    final Activity activity;
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    FullscreenAd(String adUnitId, Activity activity, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void loadAd() {
        Delivery.load(activity, adUnitId, format, () -> listener, () -> ready = true);
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) return;
        ready = false;
        MaxAd ad = new MaxAd(adUnitId, format);
        // Display, revenue, any reward and hiding all run in one main-looper task and no screen
        // appears, whereas a MAX full-screen ad stays up until the user closes it.
        Delivery.post(() -> {
            if (listener == null) return;
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            whileShown(ad);
            listener.onAdHidden(ad);
        });
    }

    void whileShown(MaxAd ad) {
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
