// Stand-in for the AppLovin MAX SDK's configuration, an ad service that can't be reached here:
// UNKNOWN until initializeSdk has run, DOES_NOT_APPLY after, unless a test sets another state.
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
    public enum ConsentDialogState { UNKNOWN, APPLIES, DOES_NOT_APPLY }

    private ConsentDialogState consentDialogState = ConsentDialogState.UNKNOWN;

    public ConsentDialogState getConsentDialogState() {
        return consentDialogState;
    }

    /**
     * The MAX SDK's configuration has no such setter.
     */
    public void setConsentDialogState(ConsentDialogState consentDialogState) {
        this.consentDialogState = consentDialogState;
    }
}
