/*
 * Runs one MAX banner view per id that Dart uses. loadAd builds the view once and loads it, the
 * first time after an optional Amazon bid. The listener callbacks then set state and forward each
 * event to Dart. showAd moves the view into the activity's content, sizes it through layout from
 * the stored gravity, offsets and isTablet, and starts auto-refresh; hideAd and disposeAd undo
 * that. The static instances map lets the plug-in find a handler by id, and lets detachActivity
 * pull banners out of an activity. showAd and hideAd use ad directly, so a loadAd must come first.
 */
package app.ads.applovin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import flutter.guru.guru_applovin_flutter.AdHelp;

import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;

/**
 * One handler per adId, kept in instances from construction until disposeAd. It places its banner
 * view in the activity's content and relays MAX banner events over the channel tagged with adId.
 */
public final class BannerAdHandler implements MaxAdViewAdListener, MaxAdRevenueListener {

    /**
     * The constructor adds each handler and disposeAd removes it. After a dispose, getOrCreate
     * builds a fresh handler for the same id, with state IDLE and a new Amazon bid.
     */
    public static final SparseArray<BannerAdHandler> instances = new SparseArray<>();
    public static final BannerAdHandlerCompanion Companion = new BannerAdHandlerCompanion();
    public final int adId;
    public final MethodChannel channel;
    public MaxAdView ad;
    /**
     * IDLE at construction, LOADING from loadAd, then LOADED or FAILED from the MAX callbacks;
     * showing and hiding leave it unchanged.
     */
    public int state;
    // The Amazon bid is requested only on the first load
    public boolean amazonBidNeeded;
    /**
     * layout treats every value other than Gravity.TOP as the bottom edge when it sets the anchor
     * margin.
     */
    private int gravity = Gravity.BOTTOM;
    /**
     * Both offsets are in dp and take effect at the next showAd or configChanged, not when set.
     */
    private double anchorOffset;
    private double horizontalCenterOffset;
    /**
     * Only configChanged sets this, so layout uses the phone size until it is called. The Amazon
     * bid size in loadAd asks AppLovinSdkUtils instead.
     */
    private boolean isTablet;

    public BannerAdHandler(int id, MethodChannel channel) {
        adId = id;
        this.channel = channel;
        state = AdState.Companion.getIdle();
        amazonBidNeeded = true;
        instances.put(id, this);
    }

    public final int getState() {
        return state;
    }

    public final void setAnchorOffset(double anchorOffset) {
        this.anchorOffset = anchorOffset;
    }

    public final void setHorizontalCenterOffset(double horizontalCenterOffset) {
        this.horizontalCenterOffset = horizontalCenterOffset;
    }

    /** Gravity.TOP or Gravity.BOTTOM: the edge of the content that the banner sits on. */
    public final void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Sets LOADING and creates the banner view on the first load. The first load with an
     * amazonSlotId asks Amazon for a bid first, as InterstitialAdHandler does.
     */
    public final void loadAd(Activity activity, String adUnitId, String amazonSlotId) {
        state = AdState.Companion.getLoading();
        // The view is built once, with the first adUnitId. Later calls reload that view and ignore
        // the adUnitId they pass.
        if (ad == null) {
            ad = new MaxAdView(adUnitId, activity);
            ad.setListener(this);
            ad.setRevenueListener(this);
        }
        // amazonSlotId must not be null, and an empty one skips the bid. The flag is cleared
        // before the request, so a reload while the bid is pending goes straight to ad.loadAd.
        if (amazonBidNeeded && amazonSlotId.length() > 0) {
            amazonBidNeeded = false;
            DTBAdRequest loader = new DTBAdRequest();
            loader.setSizes(AppLovinSdkUtils.isTablet(activity)
                    ? new DTBAdSize(728, 90, amazonSlotId) : new DTBAdSize(320, 50, amazonSlotId));
            loader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    Log.w("BannerAd", "amazon load onFailure adError:" + adError.getCode() + " " + adError.getMessage());
                    // On failure or success the MAX load still runs; the Amazon result is handed
                    // over as a local extra parameter under its own key.
                    ad.setLocalExtraParameter("amazon_ad_error", adError);
                    ad.loadAd();
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    Log.w("BannerAd", "amazon load onSuccess");
                    ad.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
                    ad.loadAd();
                }
            });
        } else {
            ad.loadAd();
        }
    }

    /** Puts the banner into the activity's content if it isn't there, lays it out and shows it. */
    public final void showAd(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // A view that has a parent can't be added to another one. This moves a banner left in an
        // earlier activity's content, while a repeat showAd in the same activity skips the move.
        if (ad.getParent() != content) {
            removeFromParent();
            content.addView(ad);
        }
        // Layout runs on every show, so gravity and offsets set since the last show apply now.
        layout(activity);
        ad.setVisibility(View.VISIBLE);
        ad.startAutoRefresh();
    }

    public final void hideAd(Activity activity) {
        // GONE keeps the view in the content, so showAd brings it back without adding it again.
        ad.setVisibility(View.GONE);
        ad.stopAutoRefresh();
    }

    public final void configChanged(Activity activity, boolean isTablet) {
        this.isTablet = isTablet;
        // A banner that isn't attached keeps its old params, and the next showAd lays it out with
        // the new isTablet.
        if (ad != null && ad.getParent() != null) {
            layout(activity);
        }
    }

    public final void disposeAd(Activity activity) {
        // ad is null when loadAd was never called; the id leaves instances either way.
        if (ad != null) {
            removeFromParent();
            ad.destroy();
        }
        instances.remove(adId);
    }

    /** 320x50dp, 728x90dp on a tablet, centred across and offset from the gravity's edge. */
    private void layout(Context context) {
        // Example at density 2.0 on a phone, with gravity TOP and anchorOffset 8: 640x100 px with
        // topMargin 16. The test activity has density 1, so there pixels equal dp.
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                Math.round((isTablet ? 728 : 320) * density), Math.round((isTablet ? 90 : 50) * density),
                gravity | Gravity.CENTER_HORIZONTAL);
        int anchor = (int) Math.round(anchorOffset * density);
        if (gravity == Gravity.TOP) {
            params.topMargin = anchor;
        } else {
            params.bottomMargin = anchor;
        }
        // With CENTER_HORIZONTAL, FrameLayout adds leftMargin to the centred position, so -4
        // shifts the banner 4 dp left.
        params.leftMargin = (int) Math.round(horizontalCenterOffset * density);
        ad.setLayoutParams(params);
    }

    private void removeFromParent() {
        if (ad.getParent() != null) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        state = AdState.Companion.getLoaded();
        channel.invokeMethod("onBannerAdLoaded", AdHelp.INSTANCE.idArguments(adId));
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError err) {
        state = AdState.Companion.getFailed();
        // Dart gets {"id": adId, "errorCode": code}; the tests see code -1 from an SDK that was
        // never initialized.
        channel.invokeMethod("onBannerAdLoadFailed", AdHelp.INSTANCE.idArgumentsWith(adId, "errorCode", err.getCode()));
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        channel.invokeMethod("onBannerAdDisplayed", AdHelp.INSTANCE.idArguments(adId));
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        channel.invokeMethod("onBannerAdHidden", AdHelp.INSTANCE.idArguments(adId));
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        channel.invokeMethod("onBannerAdClicked", AdHelp.INSTANCE.idArguments(adId));
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError err) {
        channel.invokeMethod("onBannerAdDisplayFailed", AdHelp.INSTANCE.idArgumentsWith(adId, "errorCode", err.getCode()));
    }

    @Override
    public void onAdExpanded(MaxAd maxAd) {
        channel.invokeMethod("onBannerAdExpanded", AdHelp.INSTANCE.idArguments(adId));
    }

    @Override
    public void onAdCollapsed(MaxAd maxAd) {
        channel.invokeMethod("onBannerAdCollapsed", AdHelp.INSTANCE.idArguments(adId));
    }

    @Override
    public void onAdRevenuePaid(MaxAd maxAd) {
        // Unlike the other callbacks, this one sends no id, only the adPayload map under
        // "payload". The interstitial tests expect the same event name.
        channel.invokeMethod("onAdImpression"
                , Collections.singletonMap("payload", AdHelp.INSTANCE.adPayload(maxAd))
        );
    }

    public static final class BannerAdHandlerCompanion {

        /**
         * The channel is used only when a new handler is created. An existing handler keeps its
         * original channel.
         */
        public final BannerAdHandler getOrCreate(int id, MethodChannel channel) {
            BannerAdHandler target = get(id);
            if (target != null) {
                return target;
            } else {
                return new BannerAdHandler(id, channel);
            }
        }

        public final BannerAdHandler get(int id) {
            return instances.get(id);
        }

        /** Takes every banner view out of that activity, so a later showAd puts it into the next. */
        public final void detachActivity(Activity activity) {
            if (activity == null) {
                return;
            }
            View content = activity.findViewById(android.R.id.content);
            for (int i = 0; i < instances.size(); i++) {
                BannerAdHandler handler = instances.valueAt(i);
                // Only views in this activity's content are removed. Banners elsewhere and
                // handlers without a view are untouched, and every handler stays in instances.
                if (handler.ad != null && handler.ad.getParent() == content) {
                    handler.removeFromParent();
                }
            }
        }
    }
}
