// Stand-in for Amazon Publisher Services, an ad service that no registry here serves and whose
// servers can't be reached: it keeps the app id and the settings that the plug-in gives.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static final AdRegistration instance = new AdRegistration();
    static String appId;
    static DTBAdNetworkInfo adNetworkInfo;
    static String[] mraidSupportedVersions;
    static MRAIDPolicy mraidPolicy;
    static boolean testing;
    static boolean logging;

    /**
     * This stub only stores appId and ignores context, unlike the Amazon SDK, which initializes
     * itself here.
     */
    public static AdRegistration getInstance(String appId, Context context) {
        AdRegistration.appId = appId;
        return instance;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        adNetworkInfo = info;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidSupportedVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static void enableTesting(boolean enabled) {
        testing = enabled;
    }

    public static void enableLogging(boolean enabled) {
        logging = enabled;
    }
}
