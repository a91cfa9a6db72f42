/*
 * Connects a Flutter method channel to the AppLovin MAX SDK, and sets up Amazon ad registration,
 * Google Mobile Ads and a consent flow alongside it. Attaching to the engine creates the channel.
 * onMethodCall then refuses every call until an activity is attached, and after that it dispatches
 * by method name to a private handler. Banner, interstitial and rewarded ads are kept in handler
 * registries keyed by the integer id sent from Dart. Load handlers create or reuse an entry, while
 * show, hide, state and dispose handlers only look one up. The current activity is shared state:
 * the activity-aware callbacks set it and releaseActivity clears it.
 */
package app.ads.applovin

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.Gravity
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkUtils
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import flutter.guru.guru_applovin_flutter.AdHelp
import guru.core.consent.gdpr.ConsentRequest
import guru.core.consent.gdpr.GdprHelper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * One instance serves the whole engine attachment, so channel and activity outlive individual
 * calls and are read by every handler.
 */
class AppLovinFlutterPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /**
     * Null until onAttachedToEngine runs; the load handlers dereference it with !! and pass it to
     * the registries, so they depend on engine attachment having happened first.
     */
    private var channel: MethodChannel? = null
    /**
     * Set only by attachActivity and cleared by releaseActivity; onMethodCall reads it to decide
     * whether any call is served at all.
     */
    private var activity: Activity? = null
    private var appContext: Context? = null

    /**
     * The banner handler is given the outgoing activity before the field is nulled, so this order
     * must stay; swapping the first two lines would pass null instead.
     */
    private fun releaseActivity() {
        BannerAdHandler.Companion.detachActivity(activity)
        activity = null
        AdHelp.onActivityDetached()
    }

    /**
     * Reached from onAttachedToEngine with a null activity, so the activity branch is skipped
     * there and the activity arrives later through onAttachedToActivity.
     */
    private fun initializePlugin(activity: Activity?, messenger: BinaryMessenger) {
        if (activity != null) {
            this.activity = activity
            appContext = activity.applicationContext
        }
        // The channel name must match the one used on the Dart side, or no calls reach this
        // handler.
        channel = MethodChannel(messenger, "plugins.flutter.io/guru_applovin_flutter")
        channel!!.setMethodCallHandler(this)


        Log.d("Ads-jlt", "GuruApplovinFlutterPlugin initializePlugin")
        // Applies a test-device list to every Google Mobile Ads request; this runs at engine
        // attach, before initialize calls MobileAds.initialize.
        val requestConfiguration = RequestConfiguration.Builder()
            .setTestDeviceIds(listOf("F29D889CE9848247B4FE8E748567973C"))
            .build()
        MobileAds.setRequestConfiguration(requestConfiguration)

    }

    /**
     * Shared by first attach and reattach after a config change; a null activity is ignored, so
     * the previous activity stays in place.
     */
    private fun attachActivity(activity: Activity?) {
        if (activity != null) {
            AdHelp.onActivityAttached(activity)
            this.activity = activity
            appContext = activity.applicationContext
        }
    }

    /**
     * Records consent as granted unconditionally and always replies true; the call arguments are
     * not read.
     */
    private fun afterAcceptPrivacy(call: MethodCall, result: MethodChannel.Result) {
        AppLovinPrivacySettings.setHasUserConsent(true,activity)
        result.success(true)
    }

    /**
     * Maps the SDK consent dialog state onto AdErrorState values: DOES_NOT_APPLY gives
     * failedToShow, APPLIES gives none, and any other state gives cancelled. The SDK instance
     * comes from AdHelp's context rather than the activity.
     */
    private fun checkConsentDialogStatus(result: MethodChannel.Result) {
        when(AppLovinSdk.getInstance(AdHelp.getContext()).getConfiguration().consentDialogState) {
            AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY -> result.success(AdErrorState.Companion.failedToShow)
            AppLovinSdkConfiguration.ConsentDialogState.APPLIES -> result.success(AdErrorState.Companion.none)
            else -> result.success(AdErrorState.Companion.cancelled)
        }
    }



    @Suppress("UNUSED_PARAMETER")
    private fun configChangedForBanner(id: Int?, call: MethodCall, result: MethodChannel.Result) {
        if (id == null) {
            result.error("no_hash_id", "config changed bannerAd lose hash id", null)
            return
        }
        val ad = BannerAdHandler.Companion.get(id)
        if (ad == null) {
            result.error("ad_not_loaded", "config changed bannerAd is null", null)
            return
        }
        val activity = activity
        if (activity == null) {
            result.error("activity_is_null", "activity_is_null", null)
            return
        }
        val isTablet = call.argument<Boolean>("isTablet") ?: false
        ad.configChanged(activity, isTablet)

        result.success(true)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun disposeBannerAd(id: Int?, result: MethodChannel.Result) {
        if (id == null) {
            result.error("no_hash_id", "dispose bannerAd lose hash id", null)
        } else {
            val activity = activity
            if (activity == null) {
                result.error("activity_is_null", "activity is detached", null)
                return
            }
            val ad = BannerAdHandler.Companion.get(id)
            if (ad != null) {
                ad.disposeAd(activity)
                result.success(true)
            } else {
                result.error("ad_not_found", "dispose failed for bannerAd ad, no add exists for id=$id", null)
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun disposeInterstitialAd(id: Int?, result: MethodChannel.Result) {
        if (id == null) {
            result.error("no_hash_id", "dispose interstitialAd lose hash id", null)
        } else {
            val ad = InterstitialAdHandler.Companion.get(id)
            if (ad != null) {
                ad.destroy()
                result.success(true)
            } else {
                result.error("ad_not_found", "dispose failed for interstitialAd ad, not found ad", null)
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun disposeRewardedAd(id: Int?, result: MethodChannel.Result) {
        if (id == null) {
            result.error("no_hash_id", "dispose rewardedVideoAd lose hash id", null)
        } else {
            val ad = RewardedAdHandler.Companion.get(id)
            if (ad != null) {
                ad.destroy()
                result.success(true)
            } else {
                result.error("ad_not_found", "dispose failed for rewardedVideo ad, not found ad", null)
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun getInterstitialAdState(id: Int?, result: MethodChannel.Result) {
        if (id == null) {
            result.error("no_hash_id", "get Interstitial STATE lose hash id", null)
        } else {
            val ad = InterstitialAdHandler.Companion.get(id)
            if (ad != null) {
                result.success(ad.resolveState())
            } else {
                result.error("ad_not_found", "dispose failed for Interstitial ad, not found ad", null)
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun getRewardedAdState(id: Int?, result: MethodChannel.Result) {
        if (id == null) {
            result.error("no_hash_id", "get Rewarded STATE lose hash id", null)
        } else {
            val ad = RewardedAdHandler.Companion.get(id)
            if (ad != null) {
                result.success(ad.resolveState())
            } else {
                result.error("ad_not_found", "dispose failed for rewardedVideo ad, not found ad", null)
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun hasUserConsent(result: MethodChannel.Result) {
        result.success(AppLovinPrivacySettings.hasUserConsent(activity))
    }

    @Suppress("UNUSED_PARAMETER")
    private fun hideBannerAd(id: Int?, result: MethodChannel.Result) {
        if (id == null) {
            result.error("no_hash_id", "hide bannerAd lose hash id", null)
            return
        }
        val ad = BannerAdHandler.Companion.get(id)
        if (ad == null) {
            result.error("ad_not_loaded", "bannerAd is null", null)
            return
        }
        val activity = activity
        if (activity == null) {
            result.error("activity_is_null", "activity_is_null", null)
            return
        }
        ad.hideAd(activity)

        result.success(true)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun initialize(call: MethodCall, result: MethodChannel.Result) {
        val debugMode: Boolean = call.argument("debug_mode") ?: false
        val userId = call.argument<String>("user_id") ?: ""
        // The mediation provider and settings are set on the SDK instance before initializeSdk is
        // called further down.
        AppLovinSdk.getInstance(activity).setMediationProvider("max")
        val appLovinSDKSettings = AppLovinSdk.getInstance(activity).settings
        appLovinSDKSettings.isMuted =true
        // An empty or absent user_id leaves any identifier set earlier in place instead of
        // clearing it.
        if (userId.length > 0) {
            AppLovinSdk.getInstance(activity).userIdentifier = userId
            Log.d("Ads", "set userId${userId} success")
        } else {
            Log.d("Ads", "userId is null");
        }
        Log.d("Ads", "callInitialize debugLog:${debugMode}")
        AppLovinSdk.getInstance(activity).settings.setVerboseLogging(debugMode)
        // Amazon registration happens only when an app id is supplied and an activity is present;
        // otherwise it is skipped silently and SDK initialization still continues.
        val amazonAppId = call.argument<String>("amazon_app_id") ?: ""
        if (amazonAppId.length > 0) {
            val currentActivity = activity
            if (currentActivity != null) {
                AdRegistration.getInstance(amazonAppId, currentActivity)
                AdRegistration.setAdNetworkInfo(
                    DTBAdNetworkInfo(DTBAdNetwork.MAX)
                )
                // Declares which MRAID versions are supported; under the CUSTOM policy set next,
                // this list is what gets used.
                AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
                AdRegistration.enableTesting(debugMode)
                AdRegistration.enableLogging(debugMode)
            }
        }
        Log.d("Ads", "amazonAppId:${amazonAppId} activity:${activity?.hashCode()}")
        // The flag ensures result.success is called at most once even if the completion callback
        // fires again, since a Flutter Result may be answered only once.
        var isInvoked = false



        AppLovinSdk.getInstance(activity).initializeSdk { config ->
            if(!isInvoked){
                result.success(true)
            }
            Log.d("Ads", "AppLovinSdk initializeSdk success")
            isInvoked=true
        }
        MobileAds.initialize(activity) { status ->
            //关闭app声音
            MobileAds.setAppMuted(true)
            MobileAds.setAppVolume(0.0f)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun isInterstitialAdLoaded(id: Int?, result: MethodChannel.Result) {
        if (id == null) {
            result.error("no_hash_id", "is interstitialAd loaded lose hash id", null)
            return
        }
        val interstitialAd = InterstitialAdHandler.Companion.get(id)
        if (interstitialAd == null) {
            result.error("no_ad_for_id", "isAdLoaded failed, no add exists for interstitialAd id=$id", null)
            return
        }
        if (interstitialAd.state == AdState.Companion.loaded) {
            result.success(true)
        } else {
            result.success(false)
        }
    }

    /**
     * Hands the new activity to attachActivity, which also notifies AdHelp.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Log.d("Ads", "GuruApplovinFlutterPlugin onAttachedToActivity");
        attachActivity(binding.activity);
    }

    /**
     * Passes a null activity, so only the channel and the Google request configuration are set up
     * at this point.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Log.d("Ads", "GuruApplovinFlutterPlugin onAttachedToEngine");
        attachPlugin(this, null, flutterPluginBinding.binaryMessenger);
    }

    /**
     * A full detach also detaches banners from the activity and notifies AdHelp, through
     * releaseActivity.
     */
    override fun onDetachedFromActivity() {
        Log.d("Ads", "GuruApplovinFlutterPlugin onDetachedFromActivity");
        releaseActivity()
    }

    /**
     * After a config change such as a rotation, the recreated activity replaces the old one.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        attachActivity(binding.activity)
    }

    /**
     * Leaves the old activity in the field until onReattachedToActivityForConfigChanges replaces
     * it, so calls arriving in between still pass the activity check in onMethodCall.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        // Do nothing.
    }

    /**
     * Only unregisters the handler; the channel field keeps its reference and registered ads are
     * not disposed.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // This gate runs before dispatch, so every handler is entered with a non-null activity,
        // including those that later use activity!!.
        if (activity == null) {
            result.error(
                "no_activity",
                "firebase_admob plugin requires a foreground activity", null
            )
            return
        }
        // May be null; each handler that needs an id replies no_hash_id instead of failing.
        val id = call.argument<Int>("id")

        // Names not listed here get notImplemented, which the Flutter side surfaces as a
        // missing-plugin error.
        when (call.method) {
            "initialize" -> initialize(call, result)
            "setDebugMode" -> setDebugMode(call, result)
            "isTablet" -> isTablet(result)
            "isInterstitialAdLoaded" -> isInterstitialAdLoaded(id, result)
            "loadInterstitialAd" -> loadInterstitialAd(id, call, result)
            "showInterstitialAd" -> showInterstitialAd(id, result)
            "disposeInterstitialAd" -> disposeInterstitialAd(id, result)
            "loadRewardedVideoAd" -> loadRewardedVideoAd(id, call, result)
            "showRewardedVideoAd" -> showRewardedVideoAd(id, result)
            "disposeRewardedAd" -> disposeRewardedAd(id, result)
            "loadBannerAd" -> loadBannerAd(id, call, result)
            "showBannerAd" -> showBannerAd(id, call, result)
            "hideBannerAd" -> hideBannerAd(id, result)
            "disposeBannerAd" -> disposeBannerAd(id, result)
            "configChangedForBanner" -> configChangedForBanner(id, call, result)

            "openDebugger" -> openDebugger(result)
            "getInterstitialAdState" -> getInterstitialAdState(id, result)
            "getRewardedAdState" -> getRewardedAdState(id, result)

            "hasUserConsent" -> hasUserConsent(result)
            "checkConsentDialogStatus" -> checkConsentDialogStatus(result)
            "requestGdpr" -> requestGdpr(call, result)
            "afterAcceptPrivacy" -> afterAcceptPrivacy(call, result)
            "resetGdpr" -> resetGdpr(call, result)
            else -> result.notImplemented()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun isTablet(result: MethodChannel.Result) {
        if (activity == null) {
            result.error("no attach activity", "Activity is null!", null)
        }
        result.success(AppLovinSdkUtils.isTablet(activity))

    }

    @Suppress("UNUSED_PARAMETER")
    private fun loadBannerAd(id: Int?, call: MethodCall, result: MethodChannel.Result) {
        Log.d("Ads", "applovin native callLoadBannerAd")
        if (id == null) {
            result.error("no_hash_id", "load bannerAd lose hash id", null)
            return
        }
        val adUnitId = call.argument<String>("adUnitId")
        if (adUnitId == null || adUnitId.length == 0) {
            result.error("no_adunit_id", "a null or empty adUnitId was provided for ad id=$id", null)
            return
        }
        val activity = activity
        if (activity == null) {
            result.error("activity_is_null", "activity_is_null", null)
            return
        }
        // Absent amazonSlotId becomes the empty string rather than null before it reaches loadAd.
        val amazonSlotId = call.argument<String>("amazonSlotId") ?: ""
        val ad = BannerAdHandler.Companion.getOrCreate(id, channel!!)
        Log.d("Ads", "applovin native callLoadBannerAd load")
        ad.loadAd(activity, adUnitId, amazonSlotId)
        // The true reply means loadAd was invoked, not that a banner is ready; showBannerAd later
        // checks the state for that.
        result.success(true)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun loadInterstitialAd(id: Int?, call: MethodCall, result: MethodChannel.Result) {
        Log.d("Ads", "applovin native callLoadInterstitialAd")
        if (id == null) {
            result.error("no_hash_id", "load interstitialAd lose hash id", null)
            return
        }
        val ad = InterstitialAdHandler.Companion.getOrCreate(id, channel!!)
        // A repeated load of an interstitial that is already loaded replies true immediately,
        // without touching the SDK or needing an adUnitId.
        if (ad.state == AdState.Companion.loaded) {
            result.success(true)
            return
        }
        val adUnitId = call.argument<String>("adUnitId")
        if (adUnitId == null || adUnitId.length == 0) {
            result.error("no_adunit_id", "a null or empty adUnitId was provided for ad id=" + ad.adId, null)
            return
        }
        val activity = activity
        if (activity == null) {
            result.error("activity_is_null", "activity_is_null", null)
            return
        }
        Log.d("Ads", "applovin native callLoadInterstitialAd load")
        val amazonSlotId = call.argument<String>("amazonSlotId") ?: ""
        ad.load(activity, adUnitId, amazonSlotId)
        result.success(true)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun loadRewardedVideoAd(id: Int?, call: MethodCall, result: MethodChannel.Result) {
        Log.d("Ads", "RewardedVideo applovin native callLoadRewardedVideoAd")
        if (id == null) {
            result.error("no_hash_id", "load rewardedVideoAd lose hash id", null)
            return
        }
        val ad = RewardedAdHandler.Companion.getOrCreate(id, channel!!)
        if (ad.state == AdState.Companion.loaded) {
            result.success(true)
            return
        }
        val adUnitId = call.argument<String>("adUnitId")
        if (adUnitId == null || adUnitId.length == 0) {
            result.error("no_adunit_id", "a null or empty adUnitId was provided for rewarded video id=" + ad.adId, null)
            return
        }
        val activity = activity
        if (activity == null) {
            result.error("activity_is_null", "activity_is_null", null)
            return
        }
        Log.d("Ads", "RewardedVideo applovin native callLoadRewardedVideoAd load")
        val amazonSlotId = call.argument<String>("amazonSlotId") ?: ""
        ad.load(activity, adUnitId, amazonSlotId)
        result.success(true)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun openDebugger(result: MethodChannel.Result) {
        AppLovinSdk.getInstance(activity).showMediationDebugger()
        result.success(true)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun requestGdpr(call: MethodCall, result: MethodChannel.Result) {
        Log.d("GuruAds","callRequestGdpr ${call.argument<Any>("debug_geography")}")
        val debugGeography = call.argument<Int>("debug_geography")
        val testDeviceId = call.argument<String?>("test_device_id")
        // A missing test_device_id becomes an empty set, so no test devices are added.
        val deviceIds = testDeviceId?.let { setOf(it) } ?: emptySet()
        Log.d("GuruAds", "requestGdpr debugGeography:${debugGeography}, deviceIds:$deviceIds")
        val request = ConsentRequest.Builder(activity!!).debugGeography(debugGeography).addDeviceIds(deviceIds)
            .withListener(ConsentListener(result)).build()
        GdprHelper.request(request)

    }
    @Suppress("UNUSED_PARAMETER")
    private fun resetGdpr(call: MethodCall, result: MethodChannel.Result) {
        // Clears the consent state held by GdprHelper and replies true immediately.
        GdprHelper.reset(activity!!)
        result.success(true)
    }


    @Suppress("UNUSED_PARAMETER")
    private fun setDebugMode(call: MethodCall, result: MethodChannel.Result) {
        if (activity == null) {
            result.error("no attach activity", "Activity is null!", null)
        }
        val debugMode: Boolean = call.argument("debug_mode") ?: false
        AppLovinSdk.getInstance(activity).settings.setVerboseLogging(debugMode);
        result.success(true)

    }

    @Suppress("UNUSED_PARAMETER")
    private fun showBannerAd(id: Int?, call: MethodCall, result: MethodChannel.Result) {
        if (id == null) {
            result.error("no_hash_id", "show bannerAd lose hash id", null)
            return
        }
        val bannerAd = BannerAdHandler.Companion.get(id)
        if (bannerAd == null || bannerAd.state != AdState.Companion.loaded) {
            result.error("ad_not_loaded", "show failed for interstitial ad, no ad was loaded", null)
            return
        }
        val anchorOffset = call.argument<String?>("anchorOffset")
        val horizontalCenterOffset = call.argument<String?>("horizontalCenterOffset")
        val anchorType = call.argument<String?>("anchorType")
        if (anchorOffset != null) bannerAd.setAnchorOffset(anchorOffset.toDouble())
        if (horizontalCenterOffset != null) bannerAd.setHorizontalCenterOffset(horizontalCenterOffset.toDouble())
        // Any anchorType other than "bottom" selects TOP, while an absent anchorType keeps the
        // gravity the banner already had.
        if (anchorType != null) bannerAd.setGravity(if ("bottom" == anchorType) Gravity.BOTTOM else Gravity.TOP)
        // The offsets and gravity above are already applied to the banner before this check, so
        // they remain set even when the show is rejected.
        val activity = activity
        if (activity == null) {
            result.error("activity_is_null", "activity_is_null", null)
            return
        }
        bannerAd.showAd(activity)
        result.success(true)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun showInterstitialAd(id: Int?, result: MethodChannel.Result) {
        if (id == null) {
            result.error("no_hash_id", "show interstitialAd lose hash id", null)
            return
        }
        val interstitialAd = InterstitialAdHandler.Companion.get(id)
        if (interstitialAd == null || interstitialAd.state != AdState.Companion.loaded) {
            result.error("ad_not_loaded", "show failed for interstitial ad, no ad was loaded", null)
            return
        }
        result.success(interstitialAd.show())
    }

    @Suppress("UNUSED_PARAMETER")
    private fun showRewardedVideoAd(id: Int?, result: MethodChannel.Result) {
        if (id == null) {
            result.error("no_hash_id", "show rewardedVideoAd lose hash id", null)
            return
        }
        val ad = RewardedAdHandler.Companion.get(id)
        if (ad == null || ad.state != AdState.Companion.loaded) {
            result.error("ad_not_loaded", "show failed for rewardedVideo ad, no ad was loaded", null)
            return
        }
        result.success(ad.show())
    }



    /**
     * Each consent outcome is delivered through result.success; a load failure is reported as the
     * value -100 rather than as an error, and an impression sends no reply.
     */
    private class ConsentListener(private val result: MethodChannel.Result) : ConsentRequest.Listener {
        override fun onConsentResult(status: Int) {
            Log.d("GuruAds","onConsentResult:${status}")
            result.success(status)
        }

        override fun onConsentLoadFailure() {
            Log.d("GuruAds","onConsentLoadFailure")
            result.success(-100)

        }

        override fun onConsentImpression() {
            Log.d("GuruAds","onConsentImpression")
        }

    }
    /**
     * attachPlugin only forwards to initializePlugin, so engine attachment and that initialization
     * always happen together.
     */
    companion object {
        private fun attachPlugin(
            plugin: AppLovinFlutterPlugin,
            activity: Activity?,
            messenger: BinaryMessenger
        ) {
            plugin.initializePlugin(activity, messenger)
        }
    }
}
