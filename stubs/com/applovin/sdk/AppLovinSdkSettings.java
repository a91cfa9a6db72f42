// Stand-in for the AppLovin MAX SDK's settings, an ad service that can't be reached here.
package com.applovin.sdk;

public final class AppLovinSdkSettings {
    private boolean muted;
    private boolean verboseLogging;

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLogging;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
