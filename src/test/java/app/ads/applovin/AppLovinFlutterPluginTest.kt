/*
 * Drives the AppLovin plug-in through Host as Dart would, and checks both the replies and the
 * events sent back. It covers the load, show and dispose cycle for each ad type, consent and GDPR,
 * state resolution, argument checks, and banners across detach, reattach and rotation. As these
 * tests expect, ads load and show as soon as the main looper idles, so a call's events are already
 * recorded when it returns. Without initialize, a load fails with error code -1.
 */
package app.ads.applovin

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import app.APPLOVIN
import app.Host
import app.Reply
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration.ConsentDialogState
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppLovinFlutterPluginTest {
    private lateinit var host: Host

    @Before
    fun setUp() {
        // The instances maps are static, so handlers from an earlier test would otherwise still be
        // found by id.
        InterstitialAdHandler.instances.clear()
        RewardedAdHandler.instances.clear()
        BannerAdHandler.instances.clear()
        host = Host()
    }

    /**
     * Returns the arguments of every recorded call with that method name, in order, on any
     * channel.
     */
    private fun events(method: String) = host.events.filter { it.second == method }.map { it.third }

    private fun initialize() = assertEquals(true, host.applovin("initialize").value)

    @Test
    fun needsAnActivityAndRejectsUnknownMethods() {
        // A Host without an activity answers an activity method with error no_activity; an unknown
        // method gets notImplemented.
        assertEquals("no_activity", Host(attachActivity = false).applovin("isTablet").code)
        assertEquals("not implemented", host.applovin("unknown").text)
    }

    @Test
    fun initializeRepliesTrueOnce() {
        assertEquals("success: true", host.applovin("initialize", "debug_mode" to true, "user_id" to "u").text)
        assertEquals("u", AppLovinSdk.getInstance(host.activity).userIdentifier)
    }

    @Test
    fun setDebugModeAndIsTablet() {
        assertEquals(true, host.applovin("setDebugMode", "debug_mode" to true).value)
        assertEquals(true, AppLovinSdk.getInstance(host.activity).settings.isVerboseLoggingEnabled)
        // Robolectric's default screen counts as a phone.
        assertEquals(false, host.applovin("isTablet").value)
    }

    @Test
    fun interstitialLoadShowDispose() {
        initialize()
        assertEquals(true, host.applovin("loadInterstitialAd", "id" to 1, "adUnitId" to "unit").value)
        assertEquals(listOf(mapOf("id" to 1)), events("onInterstitialAdLoaded"))
        assertEquals(true, host.applovin("isInterstitialAdLoaded", "id" to 1).value)
        assertEquals(AdState.LOADED, host.applovin("getInterstitialAdState", "id" to 1).value)
        assertEquals(true, host.applovin("showInterstitialAd", "id" to 1).value)
        // The displayed event carries this payload plus the id, while onAdImpression carries it
        // under "payload" with no id.
        val payload = mapOf("ad_revenue" to 0.0, "ad_format" to "INTER", "ad_source" to "AppLovin", "ad_unit_name" to "unit")
        assertEquals(listOf(payload + ("id" to 1)), events("onInterstitialAdDisplayed"))
        assertEquals(listOf(mapOf("payload" to payload)), events("onAdImpression"))
        assertEquals(listOf(mapOf("id" to 1)), events("onInterstitialAdHidden"))
        assertEquals(true, host.applovin("disposeInterstitialAd", "id" to 1).value)
        // The first dispose removed the handler, so the second finds nothing.
        assertEquals("ad_not_found", host.applovin("disposeInterstitialAd", "id" to 1).code)
    }

    @Test
    fun rewardedLoadShowDispose() {
        initialize()
        assertEquals(true, host.applovin("loadRewardedVideoAd", "id" to 2, "adUnitId" to "unit").value)
        assertEquals(listOf(mapOf("id" to 2)), events("onRewardedVideoAdLoaded"))
        assertEquals(AdState.LOADED, host.applovin("getRewardedAdState", "id" to 2).value)
        assertEquals(true, host.applovin("showRewardedVideoAd", "id" to 2).value)
        // drop(1) skips the load event and leaves the full order of a show.
        assertEquals(listOf("onRewardedVideoAdDisplayed", "onAdImpression", "onRewardedVideoStarted", "onRewardedVideoCompleted",
            "onRewardedVideoUserRewarded", "onRewardedVideoAdHidden"), host.events.map { it.second }.drop(1))
        assertEquals(listOf(mapOf("id" to 2, "rewardLabel" to "", "rewardAmount" to 0)), events("onRewardedVideoUserRewarded"))
        assertEquals(true, host.applovin("disposeRewardedAd", "id" to 2).value)
        assertEquals("ad_not_found", host.applovin("disposeRewardedAd", "id" to 2).code)
    }

    @Test
    fun bannerLoadShowHideConfigDispose() {
        initialize()
        assertEquals(true, host.applovin("loadBannerAd", "id" to 3, "adUnitId" to "unit").value)
        assertEquals(listOf(mapOf("id" to 3)), events("onBannerAdLoaded"))
        assertEquals(true, host.applovin("showBannerAd", "id" to 3).value)
        val view = BannerAdHandler.instances.get(3).ad
        assertSame(host.content, view.parent)
        val params = view.layoutParams as FrameLayout.LayoutParams
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, params.gravity)
        // 50 px at the test activity's density of 1; the width is not checked.
        assertEquals(50, params.height)
        assertEquals(1, events("onAdImpression").size)

        // The offsets arrive as strings, yet the margins read 8 and -4, so the plug-in converts
        // them. anchorType "top" gives Gravity.TOP.
        host.applovin("showBannerAd", "id" to 3, "anchorType" to "top", "anchorOffset" to "8", "horizontalCenterOffset" to "-4")
        val moved = view.layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 8, -4), listOf(moved.gravity, moved.topMargin, moved.leftMargin))
        assertEquals(true, host.applovin("hideBannerAd", "id" to 3).value)
        assertEquals(View.GONE, view.visibility)
        // The hidden banner is still in the content, so configChanged lays it out again at tablet
        // height.
        assertEquals(true, host.applovin("configChangedForBanner", "id" to 3, "isTablet" to true).value)
        assertEquals(90, view.layoutParams.height)
        assertEquals(true, host.applovin("disposeBannerAd", "id" to 3).value)
        assertNull(view.parent)
        assertEquals("ad_not_found", host.applovin("disposeBannerAd", "id" to 3).code)
    }

    @Test
    fun openDebugger() = assertEquals(true, host.applovin("openDebugger").value)

    @Test
    fun consent() {
        assertEquals(true, host.applovin("afterAcceptPrivacy").value)
        assertEquals(true, host.applovin("hasUserConsent").value)

        // The result moves from CANCELLED before initialize, to FAILED_TO_SHOW after it, to NONE
        // once the dialog state is APPLIES.
        assertEquals(AdErrorState.CANCELLED, host.applovin("checkConsentDialogStatus").value)
        initialize()
        assertEquals(AdErrorState.FAILED_TO_SHOW, host.applovin("checkConsentDialogStatus").value)
        AppLovinSdk.getInstance(host.activity).configuration.setConsentDialogState(ConsentDialogState.APPLIES)
        assertEquals(AdErrorState.NONE, host.applovin("checkConsentDialogStatus").value)

        // Debug geography 2 replies 1 without a dialog, while 1 opens the dialog and holds the
        // reply until a button is pressed. Declining gives 3, and a later request repeats 3
        // without asking. resetGdpr makes the next request ask again.
        assertEquals(1, host.applovin("requestGdpr", "debug_geography" to 2).value)
        val asked = host.applovin("requestGdpr", "debug_geography" to 1)
        assertEquals(null, asked.text)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        host.idle()
        assertEquals(3, asked.value)
        assertEquals(3, host.applovin("requestGdpr", "debug_geography" to 1).value)
        assertEquals(true, host.applovin("resetGdpr").value)
        assertEquals(null, host.applovin("requestGdpr", "debug_geography" to 1).text)
    }

    @Test
    fun resolveStateFollowsTheAd() {
        initialize()
        host.applovin("loadInterstitialAd", "id" to 1, "adUnitId" to "unit")
        host.applovin("loadRewardedVideoAd", "id" to 2, "adUnitId" to "unit")
        val interstitial = InterstitialAdHandler.instances.get(1)
        val rewarded = RewardedAdHandler.instances.get(2)
        // ready: LOADING rises to LOADED
        interstitial.state = AdState.LOADING
        rewarded.state = AdState.LOADING
        assertEquals(listOf(AdState.LOADED, AdState.LOADED), listOf(interstitial.resolveState(), rewarded.resolveState()))
        // Showing uses up each ad, so both are no longer ready.
        interstitial.ad.showAd()
        rewarded.ad.showAd()
        // not ready: LOADING stays, LOADED falls to FAILED, IDLE passes through
        assertEquals(listOf(AdState.LOADING, AdState.LOADING), listOf(interstitial.resolveState(), rewarded.resolveState()))
        interstitial.state = AdState.LOADED
        rewarded.state = AdState.LOADED
        assertEquals(listOf(AdState.FAILED, AdState.FAILED), listOf(interstitial.resolveState(), rewarded.resolveState()))
        interstitial.state = AdState.IDLE
        assertEquals(AdState.IDLE, interstitial.resolveState())
    }

    @Test
    fun rejectsMissingIdsAndAdUnitIdsAndShowsOnlyLoadedAds() {
        // A missing id gives no_hash_id, and a missing or empty adUnitId gives no_adunit_id.
        // Showing an id that was never loaded gives ad_not_loaded, not ad_not_found.
        assertEquals("no_hash_id", host.applovin("loadInterstitialAd", "adUnitId" to "unit").code)
        assertEquals("no_adunit_id", host.applovin("loadInterstitialAd", "id" to 1).code)
        assertEquals("no_adunit_id", host.applovin("loadRewardedVideoAd", "id" to 2, "adUnitId" to "").code)
        assertEquals("no_adunit_id", host.applovin("loadBannerAd", "id" to 3, "adUnitId" to "").code)
        assertEquals("ad_not_loaded", host.applovin("showInterstitialAd", "id" to 1).code)
        assertEquals("ad_not_loaded", host.applovin("showRewardedVideoAd", "id" to 2).code)
        assertEquals("ad_not_loaded", host.applovin("showBannerAd", "id" to 3).code)
    }

    @Test
    fun loadAgainKeepsOneAd() {
        initialize()
        // a second load before the first arrives destroys the first ad, which then stays silent
        repeat(2) {
            // Both calls are queued before idling, so the second load starts before the first ad
            // arrives.
            host.engine.dartExecutor.callFromDart(APPLOVIN, MethodCall("loadInterstitialAd", mapOf("id" to 1, "adUnitId" to "unit")), Reply())
        }
        host.idle()
        assertEquals(1, events("onInterstitialAdLoaded").size)
        // a loaded ad replies true without loading again
        assertEquals(true, host.applovin("loadInterstitialAd", "id" to 1).value)
        assertEquals(1, events("onInterstitialAdLoaded").size)
    }

    @Test
    fun loadFailureSetsFailedAndSendsTheErrorCode() {
        // No initialize, so both loads fail.
        host.applovin("loadInterstitialAd", "id" to 1, "adUnitId" to "unit")
        host.applovin("loadBannerAd", "id" to 3, "adUnitId" to "unit")
        assertEquals(AdState.FAILED, host.applovin("getInterstitialAdState", "id" to 1).value)
        assertEquals(listOf(mapOf("id" to 1, "errorCode" to -1)), events("onInterstitialAdLoadFailed"))
        assertEquals(AdState.FAILED, BannerAdHandler.instances.get(3).state)
        assertEquals(listOf(mapOf("id" to 3, "errorCode" to -1)), events("onBannerAdLoadFailed"))
    }

    @Test
    fun requestGdprOnAFinishingActivityRepliesMinus100() {
        // A finishing activity can't host the dialog, so the reply is -100.
        host.activity.finish()
        assertEquals(-100, host.applovin("requestGdpr", "debug_geography" to 1).value)
    }

    @Test
    fun detachAndRotationHandTheActivityOn() {
        initialize()
        host.applovin("loadBannerAd", "id" to 3, "adUnitId" to "unit")
        host.applovin("showBannerAd", "id" to 3)
        host.detach()
        // Detaching removes the banner from the content, and showing then fails until an activity
        // is attached again.
        assertEquals(0, host.content.childCount)
        assertEquals("no_activity", host.applovin("showBannerAd", "id" to 3).code)
        host.attach()
        assertEquals(true, host.applovin("showBannerAd", "id" to 3).value)
        assertSame(host.content, BannerAdHandler.instances.get(3).ad.parent)
        host.rotate()
        // After rotation, showBannerAd moves the banner into the new activity's content.
        assertEquals(true, host.applovin("showBannerAd", "id" to 3).value)
        assertSame(host.content, BannerAdHandler.instances.get(3).ad.parent)
    }

}
