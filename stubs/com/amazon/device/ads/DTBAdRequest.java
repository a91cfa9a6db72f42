// Stand-in for Amazon Publisher Services, an ad service that can't be reached here: a request
// fails until AdRegistration has an app id, and else bids for the requested sizes. The callback
// comes later on the main looper.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public final class DTBAdRequest {
    private List<DTBAdSize> sizes = List.of();

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = Arrays.asList(sizes);
    }

    public void loadAd(DTBAdCallback callback) {
        Log.d("DTBAdRequest", "bid asked for " + sizes);
        String appId = AdRegistration.appId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.isEmpty()) {
                callback.onFailure(new AdError("INTERNAL_ERROR", "AdRegistration has no app id"));
            } else {
                callback.onSuccess(new DTBAdResponse(sizes));
            }
        });
    }
}
