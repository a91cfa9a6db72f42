// Part of the stand-in for the AppLovin MAX SDK, an ad service that can't be reached here: the
// callbacks come later on the main looper, and a load fills an ad once the SDK is initialized. An ad
// destroyed meanwhile has no listener and hears nothing.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.function.Supplier;

final class Delivery {
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    static void load(Context context, String adUnitId, MaxAdFormat format, Supplier<? extends MaxAdListener> listeners, Runnable onLoaded) {
        boolean initialized = AppLovinSdk.getInstance(context).isInitialized();
        post(() -> {
            MaxAdListener listener = listeners.get();
            if (listener == null) return;
            if (initialized) {
                onLoaded.run();
                listener.onAdLoaded(new MaxAd(adUnitId, format));
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError(-1, "AppLovinSdk.initializeSdk has not run"));
            }
        });
    }
}
