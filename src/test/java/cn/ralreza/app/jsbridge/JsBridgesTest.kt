/*
 * Robolectric tests that drive the jrmc and midong JavaScript bridges directly, as a page would
 * call them. They cover account data, screen launches, tab switching, URL loading, device info and
 * reward-video status callbacks. Most checks run twice, once against the first tab's WebView in
 * MainActivity and once against BridgeWebViewActivity. This shows both hosts expose the same
 * bridge behaviour, apart from tab navigation and the resume refresh.
 */
package cn.ralreza.app.jsbridge

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.oaid.OaidManager
import app.qrcode2.UserManager
import cn.ralreza.ad.AdManager
import cn.ralreza.ad.model.AdConfig
import cn.ralreza.app.MainActivity
import cn.ralreza.app.R
import cn.ralreza.app.ui.login.PhoneLoginActivity
import cn.ralreza.app.ui.main.WebViewFragment
import cn.ralreza.app.ui.points.PointsBillActivity
import cn.ralreza.app.ui.points.PointsExchangeActivity
import cn.ralreza.app.ui.user.UserSwitchActivity
import cn.ralreza.app.ui.webview.BridgeWebViewActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testsupport.backend
import testsupport.signIn
import testsupport.waitFor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class JsBridgesTest {
    /**
     * Kept so rewardVideoStatuses can pause and resume the main activity after an ad. Each call to
     * main() replaces it.
     */
    private lateinit var mainCtl: ActivityController<MainActivity>

    /**
     * Builds MainActivity and returns it with the WebView that is the root view of the fragment
     * tagged tab0.
     */
    private fun main(): Pair<MainActivity, WebView> {
        mainCtl = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = mainCtl.get()
        return a to (a.supportFragmentManager.findFragmentByTag("tab0") as WebViewFragment).requireView() as WebView
    }

    /**
     * Opens the standalone bridge page on a sample https URL passed in the extra_url extra.
     */
    private fun bridgePage(): Pair<Activity, WebView> {
        val i = Intent(RuntimeEnvironment.getApplication(), BridgeWebViewActivity::class.java).putExtra("extra_url", "https://h5.example/")
        val a = Robolectric.buildActivity(BridgeWebViewActivity::class.java, i).setup().get()
        return a to a.findViewById(R.id.web_view)
    }

    /**
     * Reads back the object the WebView registered under the name jrmc, so tests call its methods
     * without running JavaScript.
     */
    private fun jrmc(w: WebView) = shadowOf(w).getJavascriptInterface("jrmc") as JrmcJSBridge

    @Test
    fun accountsAndScreens() {
        backend().reset()
        for ((a, w) in listOf(main(), bridgePage())) {
            val js = jrmc(w)
            // Signed out, the bridge reports only the isLoggedIn flag.
            assertEquals("{\"isLoggedIn\":false}", js.getCurrentUserInfo())
            val first = signIn("13800000001")
            // The second sign-in becomes the current user, so getCurrentUserInfo describes it, not
            // the first account.
            val me = signIn("13800000002")
            val info = JSONObject(js.getCurrentUserInfo())
            assertEquals(me.userId, info.getString("uid"))
            assertEquals(me.mobile, info.getString("mobile"))
            assertEquals(me.token, info.getString("token"))
            assertEquals(me.currentPoints, info.getInt("points"))
            assertEquals(me.consumedPoints, info.getInt("consumePoints"))
            // Points syncs go to the user whose id is passed. The current user ends at 77 points
            // and 9 consumed, while the first account must come back equal to its sign-in
            // snapshot. That shows the calls for it did not reach the stored user.
            js.syncPoints(me.userId, 77)
            js.syncPoints(first.userId, 5)
            js.syncConsumePoints(me.userId, 9)
            js.syncConsumePoints(first.userId, 6)
            val users = UserManager.getAllUsers().associateBy { it.userId }
            assertEquals(77 to 9, users[me.userId]!!.let { it.currentPoints to it.consumedPoints })
            assertEquals(first, users[first.userId])
            // Logging out one of two accounts leaves the other. Logging out the last one clears
            // the current user.
            js.logout(first.userId)
            assertEquals(listOf(me.userId), UserManager.getAllUsers().map { it.userId })
            js.logout(me.userId)
            assertEquals(null, UserManager.getCurrentUser())

            js.login()
            js.switchUser()
            assertTrue(js.openPointsExchange())
            assertTrue(js.openPointsBill())
            // The sequence drains every recorded start until nextStartedActivity returns null. It
            // hands back the latest start first, so the list is reversed to compare it with the
            // order of the four calls.
            val started = generateSequence { shadowOf(a).nextStartedActivity }.map { it.component!!.className }.toList()
            val screens = listOf(PhoneLoginActivity::class, UserSwitchActivity::class, PointsExchangeActivity::class, PointsBillActivity::class)
            assertEquals(screens.map { it.java.name }, started.reversed())
        }
    }

    @Test
    fun pageCalls() {
        val (m, mw) = main()
        // Each navigate call shows its tab and hides the one shown before: tab1 for dramas, tab2
        // for short videos.
        assertTrue(jrmc(mw).navigateToDramaTab())
        assertFalse(m.supportFragmentManager.findFragmentByTag("tab1")!!.isHidden)
        assertTrue(jrmc(mw).navigateToShortVideoTab())
        assertFalse(m.supportFragmentManager.findFragmentByTag("tab2")!!.isHidden)
        assertTrue(m.supportFragmentManager.findFragmentByTag("tab1")!!.isHidden)
        for ((a, w) in listOf(main(), bridgePage())) {
            val js = jrmc(w)
            // Outside MainActivity there are no tabs, so both navigate calls return false.
            if (a !is MainActivity) assertFalse(js.navigateToDramaTab() || js.navigateToShortVideoTab())
            // https, http, file and about URLs are all loaded as given.
            for (url in listOf("https://a.example/x", "http://a.example/", "file:///android_asset/p.html", "about:blank")) {
                js.loadUrl(url)
                assertEquals(url, shadowOf(w).lastLoadedUrl)
            }
            js.loadUrl("javascript:alert(1)")
            js.loadUrl("intent://x#Intent;end")
            // After the javascript: and intent: URLs, the last loaded URL is still about:blank, so
            // loadUrl passed neither to the WebView.
            assertEquals("about:blank", shadowOf(w).lastLoadedUrl)
            js.reload()
            // Each host is built fresh in this loop, so one reload call gives exactly one reload.
            assertEquals(1, shadowOf(w).reloadInvocations)
            assertEquals(Build.VERSION.SDK_INT.toString(), js.getAndroidVersion())
            assertEquals(Build.BRAND, js.getMobileBrand())
            assertEquals(Build.MODEL, js.getDeviceModel())
            assertEquals("3.5", js.getApkVersion())
            // The IMEI comes back as an empty string, while the OAID matches what OaidManager
            // reports.
            assertEquals("", js.getImei())
            assertEquals(OaidManager.getOAID(), js.getOaid())
            // A blank mini-program id, or an empty miniProgramId or corpId in the JSON form, makes
            // these calls return false.
            assertFalse(js.openWeChatMiniProgram(" ", "/p"))
            assertFalse(js.openWeChatMiniProgram("{\"miniProgramId\":\"\",\"env\":\"trial\"}"))
            assertFalse(js.openWeChatCustomerService("{\"corpId\":\"\",\"url\":\"https://work.weixin.qq.com/kfid/k\"}"))
            js.closePage()
            assertTrue(a.isFinishing)
        }
    }

    @Test
    fun rewardVideoStatuses() {
        for ((a, w) in listOf(main(), bridgePage())) {
            val seen = ArrayList<JSONObject>()
            // Runs the page-load client callbacks before the test installs its own chrome client.
            shadowOf(w).performSuccessfulPageLoadClientCallbacks()
            w.webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView, title: String) {
                    // Status updates are picked up from titles that start with the
                    // onRewardVideoStatusUpdate call. The JSON between the opening parenthesis and
                    // the final character is parsed.
                    if (title.startsWith("javascript:onRewardVideoStatusUpdate(")) seen += JSONObject(title.substringAfter('(').dropLast(1))
                }
            }
            // Clears earlier statuses, asks for an ad, then lets two seconds of main-looper time
            // pass before returning the status codes in the order they arrived.
            fun play(params: String): List<Int> {
                seen.clear()
                jrmc(w).showRewardVideo(params)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
                return seen.map { it.getInt("status") }
            }
            // Sets AdManager's private isInitialized flag to false through reflection, so the
            // first request meets an uninitialised ad SDK and reports status 5.
            AdManager::class.java.getDeclaredField("isInitialized").apply { isAccessible = true }.setBoolean(AdManager, false)
            assertEquals(listOf(5), play("{\"adUnitId\":\"u1\",\"k\":1}"))
            AdManager.initialize(a.application, AdConfig("app"), { "" }, null)
            waitFor { AdManager.isInitialized() }
            // Once initialised, a request without adUnitId still reports status 5. A full request
            // reports 0, 1, 3 and 4 in that order.
            assertEquals(listOf(5), play("{\"k\":1}"))
            assertEquals(listOf(0, 1, 3, 4), play("{\"adUnitId\":\"u1\",\"k\":1}"))
            // The third update, status 3, carries the placement id, a non-empty transId, and the
            // ecpm and networkName keys.
            assertEquals("u1", seen[2].getString("placementId"))
            assertTrue(seen[2].getString("transId").isNotEmpty())
            assertTrue(seen[2].has("ecpm") && seen[2].has("networkName"))
            if (a is MainActivity) {
                // The refresh right after the ad is skipped, the next one asks the page to refresh.
                mainCtl.pause().resume()
                // The last loaded URL is still the final status 4 update, so the first resume
                // loaded nothing new.
                assertEquals("javascript:onRewardVideoStatusUpdate({\"status\":4})", shadowOf(w).lastLoadedUrl)
                mainCtl.pause().resume()
                assertEquals("javascript:onRefresh()", shadowOf(w).lastLoadedUrl)
            }
        }
    }

    @Test
    fun midongBridge() {
        val (a, w) = main()
        // The same WebView also registers a midong bridge object.
        val md = shadowOf(w).getJavascriptInterface("midong") as MidongJSBridge
        assertEquals(Build.VERSION.SDK_INT, md.getApilevel())
        assertEquals(Build.BRAND, md.getBrand())
        assertTrue(md.isAppInstalled(a.packageName))
        // An uninstalled package, a blank name and null all report not installed.
        assertFalse(md.isAppInstalled("com.example.absent") || md.isAppInstalled(" ") || md.isAppInstalled(null))
        // A deeplink opens as ACTION_VIEW with the URI as the intent data. An empty deeplink
        // returns false and starts nothing.
        assertTrue(md.openDeeplink("weixin://dl/business"))
        val i = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "weixin://dl/business", i.action to i.dataString)
        assertFalse(md.openDeeplink(""))
    }
}
