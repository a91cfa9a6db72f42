// Stand-in for the AppLovin MAX SDK's ad, an ad service that can't be reached here: every ad comes
// from the network "AppLovin" and earns no revenue.
package com.applovin.mediation;

public final class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Always 0, whereas the MAX SDK reports the estimated revenue of the ad shown.
     */
    public double getRevenue() {
        return 0.0;
    }
}
