// Stand-in for the AppLovin MAX SDK, an ad service whose servers can't be reached here: it keeps
// the settings and the initialized state that the stand-in ads check.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.WeakHashMap;

public final class AppLovinSdk {
    private static final Map<Context, AppLovinSdk> instances = new WeakHashMap<>();
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private String mediationProvider;
    private String userIdentifier;
    private boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    /** One per application. */
    public static synchronized AppLovinSdk getInstance(Context context) {
        AppLovinSdk sdk = instances.get(context.getApplicationContext());
        if (sdk == null) instances.put(context.getApplicationContext(), sdk = new AppLovinSdk());
        return sdk;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initializeSdk(SdkInitializationListener listener) {
        // This turns true at once, before the listener runs and with no server contact, whereas
        // the MAX SDK becomes initialized only when its asynchronous setup completes.
        initialized = true;
        if (configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.UNKNOWN) {
            configuration.setConsentDialogState(AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(configuration));
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public void showMediationDebugger() {
        // Logs one line instead of opening the mediation debugger screen that the MAX SDK shows.
        Log.i("AppLovinSdk", "initialized=" + initialized + " mediationProvider=" + mediationProvider
                + " muted=" + settings.isMuted() + " verboseLogging=" + settings.isVerboseLoggingEnabled()
                + " userIdentifier=" + userIdentifier);
    }
}
