// Stand-in for the AppLovin MAX SDK's utilities, an ad service that can't be reached here.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdkUtils {
    /** A tablet's smallest screen width is 600dp or more. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
