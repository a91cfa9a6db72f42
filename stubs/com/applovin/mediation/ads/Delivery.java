// Part of the stand-in for the AppLovin MAX SDK, an ad service that can't be reached here: the
// callbacks come later on the main looper, and a load fills an ad once the SDK is initialized.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

final class Delivery {
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    static void load(Context context, String adUnitId, MaxAdFormat format, MaxAdListener listener, Runnable onLoaded) {
        boolean initialized = AppLovinSdk.getInstance(context).isInitialized();
        post(() -> {
            if (initialized) {
                onLoaded.run();
                listener.onAdLoaded(new MaxAd(adUnitId, format));
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError(-1, "AppLovinSdk.initializeSdk has not run"));
            }
        });
    }
}
