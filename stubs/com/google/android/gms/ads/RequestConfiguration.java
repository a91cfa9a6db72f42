// Stand-in for Google Mobile Ads, an ad service that can't be reached here.
package com.google.android.gms.ads;

import java.util.List;

public final class RequestConfiguration {
    /**
     * Keeps test device ids only; the Google builder also sets content rating and child-directed
     * tags.
     */
    final List<String> testDeviceIds;

    private RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public static final class Builder {
        private List<String> testDeviceIds = List.of();

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds);
        }
    }
}
