// Stand-in for the AppLovin MAX SDK's revenue listener, an ad service that can't be reached here.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
