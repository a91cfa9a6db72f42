// Stand-in for Amazon Publisher Services, an ad service that can't be reached here: a bid for the
// requested sizes.
package com.amazon.device.ads;

import java.util.List;

public final class DTBAdResponse {
    private final List<DTBAdSize> sizes;

    DTBAdResponse(List<DTBAdSize> sizes) {
        this.sizes = sizes;
    }

    @Override
    public String toString() {
        return "DTBAdResponse" + sizes;
    }
}
