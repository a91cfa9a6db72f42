// Stand-in for Amazon Publisher Services, an ad service that can't be reached here.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}
