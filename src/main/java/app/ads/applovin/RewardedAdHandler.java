/*
 * Manages one rewarded ad per integer id in a static registry and forwards its lifecycle and
 * reward events to Flutter over a MethodChannel. Handlers come from Companion.getOrCreate. load
 * gets the ad from MaxRewardedAd.getInstance and can run a one-time Amazon video bid, which
 * attaches its response or error before the ad loads; show presents the ad once it reports ready.
 * Listener callbacks set the state field and send events tagged with the ad id, and resolveState
 * checks that field against the ad's readiness.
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
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import flutter.guru.guru_applovin_flutter.AdHelp;

import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RewardedAdHandler implements MaxRewardedAdListener, MaxAdRevenueListener {

    public static final RewardedAdHandlerCompanion Companion = new RewardedAdHandlerCompanion();
    public final MethodChannel channel;
    public MaxRewardedAd ad;
    /**
     * Holds an AdState value, written only by the constructor, load and the loaded, load-failed,
     * hidden and display-failed callbacks.
     */
    public int state;
    // The Amazon bid is requested only on the first load
    public boolean amazonBidNeeded;
    public final int adId;

    public final int getAdId() {
        return adId;
    }

    public RewardedAdHandler(int id, MethodChannel channel) {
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
     * Returns a corrected state without storing it. A stored LOADED (3) with an ad that is not
     * ready gives FAILED (2), a stored LOADING (1) with a ready ad gives LOADED (3), and other
     * states pass through.
     */
    public final int resolveState() {
        if (state == AdState.Companion.getLoaded()) {
            return ad != null && ad.isReady() ? AdState.Companion.getLoaded() : AdState.Companion.getFailed();
        }
        if (state == AdState.Companion.getLoading()) {
            return ad != null && ad.isReady() ? AdState.Companion.getLoaded() : AdState.Companion.getLoading();
        }
        return state;
    }

    public final void load(Activity activity, String adUnitId, String amazonSlotId) {
        state = AdState.Companion.getLoading();
        // The ad comes from getInstance rather than a constructor, and the listeners are attached
        // only when it is non-null.
        ad = MaxRewardedAd.getInstance(adUnitId, activity);
        if (ad != null) {
            ad.setListener(this);
            ad.setRevenueListener(this);
        }

        // amazonSlotId must be non-null. The flag is cleared only when a slot id is given, so an
        // empty id on the first call still allows a bid later.
        if (amazonBidNeeded && amazonSlotId.length() > 0) {
            amazonBidNeeded = false;

            DTBAdRequest loader = new DTBAdRequest();
            loader.setSizes(new DTBAdSize.DTBVideo(320, 480, amazonSlotId));
            loader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    Log.e("RewardedAd", "amazon reward ad load has failed: " + adError.getMessage());
                    // Both callbacks use the ad field as it is when they fire, and they load it
                    // whether or not the bid succeeded, attaching either the response or the
                    // error.
                    if(ad != null) {
                        ad.setLocalExtraParameter("amazon_ad_error", adError);
                        ad.loadAd();
                    }
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    Log.w("RewardedAd", "amazon reward ad load success");
                    if(ad != null) {
                        ad.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                        ad.loadAd();
                    }
                }
            });
        } else if (ad != null) {
            ad.loadAd();
        }
    }

    /**
     * Returns true only when showAd was called on a ready ad; display success or failure is
     * reported later through the listener callbacks.
     */
    public final boolean show() {
        boolean success;
        if (ad == null || !ad.isReady()) {
            success = false;
        } else {
            success = true;
            Log.w("RewardedAd", "show true!");
            ad.showAd();
        }
        Log.w("RewardedAd", "show2 " + success);
        return success;
    }

    /**
     * Removes the handler from the registry, so a later getOrCreate with this id builds a new one;
     * the state is left as it was.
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
        channel.invokeMethod("onRewardedVideoAdLoaded", AdHelp.INSTANCE.idArguments(adId));
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError err) {
        state = AdState.Companion.getFailed();
        channel.invokeMethod("onRewardedVideoAdLoadFailed", AdHelp.INSTANCE.idArgumentsWith(adId, "errorCode", err.getCode()));
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        // Null values fall back to -1 revenue and empty strings. The map also carries the full ad
        // payload, which the interstitial event leaves out.
        MaxAdFormat format = maxAd != null ? maxAd.getFormat() : null;
        String label = format != null ? format.getLabel() : null;
        String networkName = maxAd != null ? maxAd.getNetworkName() : null;
        String adUnitId = maxAd != null ? maxAd.getAdUnitId() : null;
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("ad_revenue", Double.valueOf(maxAd != null ? maxAd.getRevenue() : -1d));
        params.put("ad_format", label != null ? label : "");
        params.put("ad_source", networkName != null ? networkName : "");
        params.put("ad_unit_name", adUnitId != null ? adUnitId : "");
        params.put("payload", AdHelp.INSTANCE.adPayload(maxAd));
        channel.invokeMethod("onRewardedVideoAdDisplayed", AdHelp.INSTANCE.idArgumentsWithMap(adId, params));
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        // Hidden ads return to IDLE, which resolveState passes through unchanged.
        state = AdState.Companion.getIdle();
        channel.invokeMethod("onRewardedVideoAdHidden", AdHelp.INSTANCE.idArguments(adId));
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        channel.invokeMethod("onRewardedVideoAdClicked", AdHelp.INSTANCE.idArguments(adId));
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError err) {
        state = AdState.Companion.getFailed();
        channel.invokeMethod("onRewardedVideoAdDisplayFailed", AdHelp.INSTANCE.idArgumentsWith(adId, "errorCode", err.getCode()));
    }

    @Override
    public void onAdRevenuePaid(MaxAd maxAd) {
        // Sends only the payload under one key, without the ad id the other events carry.
        channel.invokeMethod("onAdImpression"
                , Collections.singletonMap("payload", AdHelp.INSTANCE.adPayload(maxAd))
        );
    }

    @Override
    public void onRewardedVideoStarted(MaxAd maxAd) {
        channel.invokeMethod("onRewardedVideoStarted", AdHelp.INSTANCE.idArguments(adId));
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd maxAd) {
        channel.invokeMethod("onRewardedVideoCompleted", AdHelp.INSTANCE.idArguments(adId));
    }

    @Override
    public void onUserRewarded(MaxAd maxAd, MaxReward reward) {
        // The array lists key, value pairs; a null reward sends an empty label and an amount of 0.
        String rewardLabel = reward != null ? reward.getLabel() : null;
        channel.invokeMethod("onRewardedVideoUserRewarded", AdHelp.INSTANCE.idArgumentsWith(adId,
                new Object[]{"rewardLabel", rewardLabel != null ? rewardLabel : ""
                        , "rewardAmount", reward != null ? reward.getAmount() : 0}
                )
        );
    }

    public static final class RewardedAdHandlerCompanion {

        /**
         * Returns an existing handler with its original channel; otherwise the constructor creates
         * and registers a new one.
         */
        public final RewardedAdHandler getOrCreate(int id, MethodChannel channel) {
            RewardedAdHandler target = get(id);
            if (target != null) {
                return target;
            } else {
                return new RewardedAdHandler(id, channel);
            }
        }

        public final RewardedAdHandler get(int id) {
            return instances.get(id);
        }
    }

    /**
     * Keyed by adId and shared by all rewarded handlers. Class initialization creates it before
     * any constructor can call put.
     */
    public static final SparseArray<RewardedAdHandler> instances = new SparseArray<>();
}
