/*
 * Checks AdManager's rewarded and splash flows against the WindMill test SDK. The cases are two
 * loads for the same unit at once, reuse of a ready ad held for the unit, a switch of unit while a
 * load runs, and loads restarted from inside failure callbacks. Rec records each listener callback
 * in order, so a full play reads as loaded, shown, reward, closed. Ad results arrive only when the
 * main looper runs, so each step idles it before checking.
 */
package cn.ralreza.ad

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import cn.ralreza.ad.model.AdConfig
import cn.ralreza.ad.model.AdListener
import cn.ralreza.ad.model.AdRewardInfo
import cn.ralreza.ad.model.AdType
import com.windmill.sdk.WindMillAd
import com.windmill.sdk.reward.WMRewardAd
import com.windmill.sdk.reward.WMRewardAdListener
import com.windmill.sdk.reward.WMRewardAdRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.waitFor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdManagerRewardedTest {
    /**
     * Listener that records every event name it receives, plus the info from the last reward.
     */
    class Rec : AdListener {
        val events = ArrayList<String>()
        var reward: AdRewardInfo? = null
        override fun onAdLoaded(adType: AdType) { events += "loaded" }
        override fun onAdFailedToLoad(adType: AdType, error: String) { events += "failed:$error" }
        override fun onAdShown(adType: AdType) { events += "shown" }
        override fun onAdClosed(adType: AdType) { events += "closed" }
        override fun onRewardEarned(adType: AdType, adRewardInfo: AdRewardInfo) { events += "reward"; reward = adRewardInfo }
    }

    private val played = listOf("loaded", "shown", "reward", "closed")
    /**
     * Runs the main-looper tasks due within the next two seconds of fake time, which covers load,
     * show and close.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    /**
     * Sets AdManager's private held ad and its unit ID by reflection, as if a load for that unit
     * had left the ad ready.
     */
    private fun cache(ad: WMRewardAd?, unit: String?) {
        for ((name, v) in listOf("rewardedAd" to ad, "rewardedAdUnitId" to unit))
            AdManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(AdManager, v)
    }

    @Test
    fun rewardedLoadsCacheAndRewardInfo() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Initialization finishes in the background, so the test waits for isInitialized before
        // loading.
        AdManager.initialize(act.application, AdConfig("app"), { "" }, null)
        waitFor { AdManager.isInitialized() }
        // The reward's eCPM is expected to come from adnEcpm inside the netWorkOptions JSON (88),
        // not from the plain ecpm entry (1); networkName becomes the platform name.
        val opts = mapOf("networkName" to "gromore", "netWorkOptions" to "{\"adnEcpm\":\"88\"}", "ecpm" to "1")
        val (a, b) = Rec() to Rec()
        AdManager.loadAndShowRewardedAd(act, "u1", "7", opts, a)
        // This second request for u1, made while the first is still loading, is turned away with
        // the already-loading error, and b gets no other event.
        AdManager.loadAndShowRewardedAd(act, "u1", "7", opts, b)
        idle()
        assertEquals(listOf("failed:Ad is already loading"), b.events)
        assertEquals(played, a.events)
        // transId is generated per reward, so it is copied from the actual value, while the other
        // fields are checked exactly.
        assertEquals(AdRewardInfo("u1", "88", "gromore", a.reward!!.transId), a.reward)

        // A ready ad held for the unit is shown again without a new load (a new load would fail).
        val ready = WMRewardAd(act, WMRewardAdRequest("u1", "", mutableMapOf()))
        ready.loadAd()
        idle()
        cache(ready, "u1")
        WindMillAd.failNextLoad = true
        val c = Rec()
        AdManager.loadAndShowRewardedAd(act, "u1", null, emptyMap(), c)
        idle()
        assertEquals(played, c.events)
        // The flag is still set, so no load used it.
        assertTrue(WindMillAd.failNextLoad)
        WindMillAd.failNextLoad = false

        // Another unit drops the ad held for the first one, still loading, and loads its own.
        val (e, d) = Rec() to Rec()
        AdManager.loadAndShowRewardedAd(act, "u1", null, emptyMap(), e)
        AdManager.loadAndShowRewardedAd(act, "u2", null, emptyMap(), d)
        idle()
        // The dropped request's listener hears nothing, not even a failure.
        assertEquals(emptyList<String>(), e.events)
        assertEquals(played, d.events)
        assertEquals("u2", d.reward!!.placementId)
    }

    @Test
    fun aLoadStartedFromAFailureCallbackIsKept() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdManager.initialize(act.application, AdConfig("app"), { "" }, null)
        waitFor { AdManager.isInitialized() }
        // Listener that requests u1 again on any load or show failure, with rec as the new
        // listener, so rec records only the retried load.
        fun retryInto(rec: Rec) = object : AdListener {
            override fun onAdFailedToLoad(adType: AdType, error: String) = AdManager.loadAndShowRewardedAd(act, "u1", null, emptyMap(), rec)
            override fun onAdFailedToShow(adType: AdType, error: String) = onAdFailedToLoad(adType, error)
        }
        // Reaches AdManager's private factory for SDK listeners, so SDK callbacks can be fired by
        // hand with a retrying listener attached.
        val adListener = AdManager::class.java.getDeclaredMethod("createRewardedAdListener", Activity::class.java, String::class.java, AdListener::class.java)
            .apply { isAccessible = true }
        fun failingWith(rec: Rec) = adListener.invoke(AdManager, act, "u1", retryInto(rec)) as WMRewardAdListener

        val afterLoadError = Rec()
        WindMillAd.failNextLoad = true
        // The first load fails and the retry starts inside its failure callback; the retry must
        // outlast whatever the manager does after that callback returns, so rec sees a full play.
        AdManager.loadAndShowRewardedAd(act, "u1", null, emptyMap(), retryInto(afterLoadError))
        idle()
        assertEquals(played, afterLoadError.events)

        // With no ad held, a load success finds nothing ready.
        val afterNotReady = Rec()
        failingWith(afterNotReady).onVideoAdLoadSuccess("u1")
        idle()
        assertEquals(played, afterNotReady.events)

        val afterPlayError = Rec()
        // A play error with no ad object also reaches the failure path, and the retry plays in
        // full.
        failingWith(afterPlayError).onVideoAdPlayError(null, "u1")
        idle()
        assertEquals(played, afterPlayError.events)

        val splash = Rec()
        val container = FrameLayout(act)
        WindMillAd.failNextLoad = true
        // Splash ads follow the same rule: the first splash load fails, and its failure callback
        // starts a new splash into the same container.
        AdManager.loadAndShowSplashAd(act, "s1", container, null, object : AdListener {
            override fun onAdFailedToLoad(adType: AdType, error: String) = AdManager.loadAndShowSplashAd(act, "s1", container, null, splash)
        })
        // Idles four seconds of fake time before checking; a splash play records no reward event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(listOf("loaded", "shown", "closed"), splash.events)
    }
}
