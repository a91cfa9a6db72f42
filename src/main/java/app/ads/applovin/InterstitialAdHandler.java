/*
 * Keeps one interstitial ad per integer id in a static registry and relays its lifecycle to
 * Flutter over a MethodChannel. Callers get a handler through Companion.getOrCreate, call load,
 * call show once the ad reports ready, and call destroy when done. load can first run a one-time
 * Amazon bid, then attaches the bid's response or error to the MAX ad before loading it. The MAX
 * listener callbacks update the state field and send named events carrying the ad id, and
 * resolveState checks that field against the ad's readiness.
 */
package app.ads.applovin;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import flutter.guru.guru_applovin_flutter.AdHelp;

import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class InterstitialAdHandler implements MaxAdListener, MaxAdRevenueListener {

    /**
     * Shared by all interstitial handlers and keyed by adId. The constructor adds each new handler
     * and destroy removes it, so a repeated id replaces the earlier entry.
     */
    public static final SparseArray<InterstitialAdHandler> instances = new SparseArray<>();
    public static final InterstitialAdHandlerCompanion Companion = new InterstitialAdHandlerCompanion();
    public final int adId;
    public final MethodChannel channel;
    public MaxInterstitialAd ad;
    /**
     * Holds an AdState value. Only the constructor, load and the loaded, load-failed, hidden and
     * display-failed callbacks write it.
     */
    public int state;

    public final int getAdId() {
        return adId;
    }

    // The Amazon bid is requested only on the first load
    public boolean amazonBidNeeded;

    public InterstitialAdHandler(int id, MethodChannel channel) {
        adId = id;
        this.channel = channel;
        state = AdState.Companion.getIdle();
        amazonBidNeeded = true;
        instances.put(id, this);
    }

    public final int getState() {
        return state;
    }

    /**
     * Corrects the stored state with the ad's readiness without storing the result. A stored
     * LOADED (3) whose ad is not ready returns FAILED (2), and a stored LOADING (1) whose ad is
     * already ready returns LOADED (3); IDLE and FAILED pass through.
     */
    public final int resolveState() {
        if (state == AdState.Companion.getLoaded()) {
            if (ad != null && ad.isReady()) {
                return AdState.Companion.getLoaded();
            }
            return AdState.Companion.getFailed();
        }
        if (state == AdState.Companion.getLoading()) {
            if (ad != null && ad.isReady()) {
                return AdState.Companion.getLoaded();
            }
            return AdState.Companion.getLoading();
        }
        return state;
    }

    /**
     * Every call destroys the previous MaxInterstitialAd, builds a new one and sets LOADING.
     * onAdLoaded or onAdLoadFailed then moves the state on. amazonSlotId must be non-null, and an
     * empty string skips the Amazon bid.
     */
    public final void load(Activity activity, String adUnitId, String amazonSlotId) {
        state = AdState.Companion.getLoading();
        if (ad != null) {
            ad.destroy();
        }
        ad = new MaxInterstitialAd(adUnitId, activity);
        ad.setListener(this);
        ad.setRevenueListener(this);

        // The flag is cleared only when a slot id is given, so a first call with an empty slot id
        // still lets a later call run the bid.
        if (amazonBidNeeded && amazonSlotId.length() > 0) {
            amazonBidNeeded = false;

            DTBAdRequest loader = new DTBAdRequest();
            loader.setSizes(new DTBAdSize(320, 480, amazonSlotId));
            loader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    Log.w("InterstitialAd", "amazon load onFailure adError:" + adError.getCode() + " " + adError.getMessage());
                    // The callbacks read the ad field when they fire, so they load whichever ad
                    // the latest load call built. The load goes ahead on failure too, with the
                    // error attached.
                    if (ad != null) {
                        ad.setLocalExtraParameter("amazon_ad_error", adError);
                        ad.loadAd();
                    }
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    Log.w("InterstitialAd", "amazon load onSuccess");
                    if (ad != null) {
                        ad.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                        ad.loadAd();
                    }
                }
            });
        } else {
            ad.loadAd();
        }
    }

    /**
     * Returns true only when showAd was called on a ready ad. The outcome arrives later through
     * onAdDisplayed or onAdDisplayFailed, and a false result leaves the state untouched.
     */
    public final boolean show() {
        boolean success;
        if (ad != null && ad.isReady()) {
            success = true;
            Log.w("InterstitialAd", "show true!");
            ad.showAd();
        } else {
            success = false;
        }
        Log.w("InterstitialAd", "show2 " + success);
        return success;
    }

    /**
     * After removal, getOrCreate with the same id builds a fresh handler; the state field is not
     * reset.
     */
    public final void destroy() {
        if (ad != null) {
            ad.destroy();
        }
        instances.remove(adId);
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        state = AdState.Companion.getLoaded();
        channel.invokeMethod("onInterstitialAdLoaded", AdHelp.INSTANCE.idArguments(adId));
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError err) {
        state = AdState.Companion.getFailed();
        channel.invokeMethod("onInterstitialAdLoadFailed", AdHelp.INSTANCE.idArgumentsWith(adId, "errorCode", err.getCode()));
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        // Each value falls back when maxAd or its parts are null: revenue becomes -1 and the text
        // fields become empty strings.
        MaxAdFormat format = maxAd != null ? maxAd.getFormat() : null;
        String label = format != null ? format.getLabel() : null;
        String networkName = maxAd != null ? maxAd.getNetworkName() : null;
        String adUnitId = maxAd != null ? maxAd.getAdUnitId() : null;
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("ad_revenue", Double.valueOf(maxAd != null ? maxAd.getRevenue() : -1d));
        params.put("ad_format", label != null ? label : "");
        params.put("ad_source", networkName != null ? networkName : "");
        params.put("ad_unit_name", adUnitId != null ? adUnitId : "");
        channel.invokeMethod("onInterstitialAdDisplayed", AdHelp.INSTANCE.idArgumentsWithMap(adId, params));
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        // Hiding returns the handler to IDLE, which resolveState passes through unchanged.
        state = AdState.Companion.getIdle();
        channel.invokeMethod("onInterstitialAdHidden", AdHelp.INSTANCE.idArguments(adId));
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        channel.invokeMethod("onInterstitialAdClicked", AdHelp.INSTANCE.idArguments(adId));
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError err) {
        state = AdState.Companion.getFailed();
        channel.invokeMethod("onInterstitialAdDisplayFailed", AdHelp.INSTANCE.idArgumentsWith(adId, "errorCode", err.getCode()));
    }

    @Override
    public void onAdRevenuePaid(MaxAd maxAd) {
        // Unlike the other events, this one carries only the ad payload under a single key and no
        // ad id.
        channel.invokeMethod("onAdImpression"
                , Collections.singletonMap("payload", AdHelp.INSTANCE.adPayload(maxAd))
        );
    }

    public static final class InterstitialAdHandlerCompanion {

        /**
         * An existing handler is returned as is and keeps the channel it was built with. The
         * constructor registers a new one, so no put is needed here.
         */
        public final InterstitialAdHandler getOrCreate(int id, MethodChannel channel) {
            InterstitialAdHandler target = get(id);
            if (target != null) {
                return target;
            } else {
                return new InterstitialAdHandler(id, channel);
            }
        }

        public final InterstitialAdHandler get(int id) {
            return instances.get(id);
        }
    }
}
