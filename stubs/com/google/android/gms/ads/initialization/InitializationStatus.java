// Stand-in for Google Mobile Ads, an ad service that can't be reached here: no adapter reports.
package com.google.android.gms.ads.initialization;

/**
 * Has no getAdapterStatusMap, unlike Google Mobile Ads' InitializationStatus.
 */
public final class InitializationStatus {
}
