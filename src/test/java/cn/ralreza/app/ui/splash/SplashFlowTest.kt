/*
 * Runs SplashActivity through its privacy consent dialog, its splash ad and its timed hand-off to
 * MainActivity. launch() first waits for the App's own ad config fetch, then swaps in backend data
 * with or without the splash slot. It fetches the config again so that AdConfigManager caches that
 * choice, sets the consent flag and the ad load flag, records t0, and builds the splash. at()
 * idles the main looper up to a time counted from t0, so marks such as 2000 and 3100 are
 * milliseconds since the splash was created. The class is instrumented so that its clock follows
 * the looper.
 */
package cn.ralreza.app.ui.splash

import agreement.AgreementLinkSpan
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.oaid.AdConfigFetchTask
import app.oaid.AdConfigManager
import app.qrcode2.PrefsHolder
import cn.ralreza.app.MainActivity
import cn.ralreza.app.R
import cn.ralreza.app.ui.privacy.PrivacyAgreementDialog
import cn.ralreza.app.ui.webview.AgreementWebViewActivity
import com.google.gson.JsonArray
import com.windmill.sdk.WindMillAd
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.backend
import testsupport.waitFor
import java.time.Duration

/** The splash's own clock (System.currentTimeMillis) is the looper's: its class is instrumented. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["cn.ralreza.app.ui.splash.SplashActivity"])
class SplashFlowTest {
    /**
     * Keeps the original data object, which launch() never edits because it works only on deep
     * copies.
     */
    private val saved = backend().data

    @After fun restore() { backend().data = saved }

    /**
     * Returns null when nothing has been started since the last read, because each call consumes
     * one recorded start.
     */
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    private var t0 = 0L

    /**
     * Runs every main looper task due within ms and moves the looper clock forward by ms.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Idles until [ms] after the splash was created. */
    private fun at(ms: Long) = idle(t0 + ms - SystemClock.uptimeMillis())

    /** After the App's own ad config fetch, fetches again with or without the server's splash slot. */
    private fun launch(agreed: Boolean = true, splashSlot: Boolean = true, failAd: Boolean = false): SplashActivity {
        // The App's own fetch stores a positive update time. Waiting for it keeps that fetch from
        // finishing after the swap below and replacing the cached slots.
        waitFor { PrefsHolder.prefs.getLong("ad_config_last_update") > 0 }
        backend().data = saved.deepCopy().apply {
            // With splashSlot false, every slot whose adType is "1" is dropped; the assertion
            // after the fetch confirms that this removes the splash slot.
            add("adSlots", JsonArray().apply { saved["adSlots"].asJsonArray.filter { splashSlot || it.asJsonObject["adType"].asString != "1" }.forEach(::add) })
        }
        // runBlocking waits for the fetch, so cachedItems already reflects the swapped slots when
        // the splash is created.
        runBlocking { AdConfigFetchTask(2, null).invoke(this) }
        assertEquals(splashSlot, AdConfigManager.cachedItems!!.any { it.isSplashAd() })
        PrefsHolder.prefs.putBoolean("has_agreed_privacy", agreed)
        WindMillAd.failNextLoad = failAd
        // t0 is read just before the activity is built, so at() measures from its creation.
        t0 = SystemClock.uptimeMillis()
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    private fun dialogView(splash: SplashActivity) =
        (splash.supportFragmentManager.findFragmentByTag("privacy_agreement") as PrivacyAgreementDialog).requireDialog().window!!.decorView

    @Test
    fun firstLaunchAgreeReachesMainAndSecondLaunchAsksNothing() {
        val root = dialogView(launch(agreed = false))
        val message = root.findViewById<TextView>(R.id.tv_message)
        val links = (message.text as Spanned).run { getSpans(0, length, AgreementLinkSpan::class.java) }
        // The message carries four link spans; the second opens AgreementWebViewActivity with the
        // title and URL extras checked below.
        assertEquals(4, links.size)
        links[1].onClick(message)
        val web = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AgreementWebViewActivity::class.java.name, web.component!!.className)
        assertEquals("隐私政策", web.getStringExtra("extra_title"))
        assertEquals("https://portal.example/app/index.html#/pages/agreement/privacy", web.getStringExtra("extra_url"))

        // Confirming stores the consent, and 5000 ms of idling is enough for MainActivity to be
        // started.
        root.findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue(PrefsHolder.prefs.getBoolean("has_agreed_privacy"))
        idle(5000)
        assertEquals(MainActivity::class.java.name, started())

        // Because consent is now stored, a second splash adds no consent dialog.
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(again.supportFragmentManager.findFragmentByTag("privacy_agreement"))
    }

    @Test
    fun disagreeToastsAndCloses() {
        val splash = launch(agreed = false)
        dialogView(splash).findViewById<View>(R.id.btn_cancel).performClick()
        assertEquals("使用应用需要同意隐私政策", ShadowToast.getTextOfLatestToast())
        // Refusing shows a toast, finishes the splash and leaves the consent false. Even after
        // 5000 ms nothing is started.
        assertTrue(splash.isFinishing)
        assertFalse(PrefsHolder.prefs.getBoolean("has_agreed_privacy"))
        idle(5000)
        assertNull(started())
    }

    @Test
    fun splashAdShowsInContainerAndMainFollowsItsClose() {
        val splash = launch()
        // Idling 1 ms runs the queued work that puts the ad into the container, so the container
        // is visible and holds a TextView reading "AD".
        idle(1)
        val container = splash.findViewById<ViewGroup>(R.id.splash_ad_container)
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals("AD", (container.getChildAt(0) as TextView).text)
        // At 2500 ms the ad still holds the screen, which is past the 2000 ms no-ad hand-off.
        // MainActivity follows only once the ad closes, by 3100 ms.
        at(2500)
        assertNull(started())
        at(3100)
        assertEquals(MainActivity::class.java.name, started())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun withoutSplashSlotOrWhenTheAdFailsMainOpensAfterTwoSeconds() {
        // The three cases are a missing splash slot, a failed ad load and a failed ad present.
        // Each one opens MainActivity at exactly 2000 ms and not at 1999 ms. Each launch() resets
        // t0, so every at() here counts from its own splash.
        launch(splashSlot = false)
        at(1999)
        assertNull(started())
        at(2000)
        assertEquals(MainActivity::class.java.name, started())

        launch(failAd = true)
        at(1999)
        assertNull(started())
        at(2000)
        assertEquals(MainActivity::class.java.name, started())

        // failNextPresent is set here directly, because launch() sets only failNextLoad.
        WindMillAd.failNextPresent = true
        launch()
        at(1999)
        assertNull(started())
        at(2000)
        assertEquals(MainActivity::class.java.name, started())
    }
}
