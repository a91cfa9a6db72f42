// Stand-in for the AppLovin MAX SDK's banner view, an ad service that can't be reached here: a
// plain View that pays revenue when auto refresh starts on a loaded ad.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

public final class MaxAdView extends View {
    private final String adUnitId;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean loaded;
    private boolean autoRefresh;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setBackgroundColor(Color.LTGRAY);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void loadAd() {
        Delivery.load(getContext(), adUnitId, MaxAdFormat.BANNER, () -> listener, () -> loaded = true);
    }

    /**
     * Revenue is paid once per start and only for a loaded view, never on a timer, whereas MAX
     * banners refresh by themselves and pay for each ad shown.
     */
    public void startAutoRefresh() {
        if (autoRefresh || !loaded) return;
        autoRefresh = true;
        MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.BANNER);
        Delivery.post(() -> {
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public void destroy() {
        loaded = false;
        autoRefresh = false;
    }
}
