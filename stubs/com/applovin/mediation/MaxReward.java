// Stand-in for the AppLovin MAX SDK's reward, an ad service that can't be reached here: an empty
// label and an amount of 0.
package com.applovin.mediation;

public final class MaxReward {
    public String getLabel() {
        return "";
    }

    public int getAmount() {
        return 0;
    }
}
