// Stand-in for the AppLovin MAX SDK's privacy settings, an ad service that can't be reached here:
// the user's consent is kept in the app's SharedPreferences.
package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppLovinPrivacySettings {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE);
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        preferences(context).edit().putBoolean("has_user_consent", hasUserConsent).apply();
    }

    public static boolean hasUserConsent(Context context) {
        return preferences(context).getBoolean("has_user_consent", false);
    }
}
