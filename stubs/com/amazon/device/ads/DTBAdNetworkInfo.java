// Stand-in for Amazon Publisher Services, an ad service that can't be reached here.
package com.amazon.device.ads;

public final class DTBAdNetworkInfo {
    final DTBAdNetwork network;

    public DTBAdNetworkInfo(DTBAdNetwork network) {
        this.network = network;
    }
}
