/*
 * Robolectric tests for the drama tab in MainActivity, using the testsupport backend and test
 * versions of the drama and ad SDKs. Tapping the first row unlocks episodes; a reward ad then
 * credits points. The tests check the loading and retry states while the SDK or its widget fails
 * to start. They also cover the messages for ad SDK start problems, and signed-out and failed-ad
 * unlocks.
 */
package cn.ralreza.app.ui.drama

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.drama.RewardAdLoadListener
import app.qrcode2.UserManager
import cn.ralreza.ad.ToBidAdInitializer
import cn.ralreza.ad.drama.DramaManager
import cn.ralreza.app.MainActivity
import cn.ralreza.app.ui.common.PageState
import cn.ralreza.app.ui.drama.DramaFragmentProvider.DramaHomeFragment
import com.bytedance.sdk.djx.DJXRewardAdResult
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.openadsdk.TTAdSdk
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import testsupport.backend
import testsupport.signIn
import testsupport.startSdks
import testsupport.waitFor

@RunWith(RobolectricTestRunner::class)
class DramaTabTest {

    /**
     * Selects tab index 1 and returns the fragment tagged tab1.
     */
    private fun openTab(): DramaHomeFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.selectTab(1)
        return activity.supportFragmentManager.findFragmentByTag("tab1") as DramaHomeFragment
    }

    /**
     * The first child of the widget's fragment view is a TextView whose text names the drama and
     * current episode.
     */
    private fun DramaHomeFragment.firstRow() = (widget!!.fragment.view as ViewGroup).getChildAt(0) as TextView

    @Test
    fun unlockingAnEpisodePlaysARewardAdAndCreditsPoints() {
        backend().reset()
        signIn()
        startSdks()
        val home = openTab()
        // Five taps move the first row from episode 1 to episode 6, and the unlock credits 20
        // points.
        repeat(5) { home.firstRow().performClick() }
        waitFor { UserManager.getCurrentUser()!!.currentPoints == 20 && ShadowToast.getTextOfLatestToast() != null }
        assertEquals("解锁成功 +20积分", ShadowToast.getTextOfLatestToast())
        assertEquals("短剧 1 第6集", home.firstRow().text)
        val body = backend().bodies["thirdparty/adJifen/unlock.json"]!!
        // The unlock request sends ecpm as a two-decimal string and the transId the fragment kept
        // for this reward.
        assertEquals("120.00", body["ecpm"].asString)
        assertEquals(home.rewardTransId, body["transId"].asString)
    }

    @Test
    fun loadingUntilTheSdkStartsAndAFailedStartOffersRetry() {
        startSdks()
        // Records a failed drama SDK start, so opening the tab starts from the loading state.
        DramaManager.onSdkStartResult(null, false, "test", null)
        DJXSdk.failNextStart = true
        val home = openTab()
        val state = home.stateView!!
        assertEquals(PageState.LOADING, state.state)
        // The next start fails, so the tab shows the server-error message asking to retry later.
        waitFor { state.state == PageState.SERVER_ERROR }
        assertEquals("网络开小差了，请稍后重试", state.messageView.text)
        // Retry starts the SDK again; once the widget exists the state view is hidden.
        state.button.performClick()
        waitFor { home.widget != null }
        assertEquals(View.GONE, state.visibility)

        // When widget creation fails, the error shows; a retry click hides the state view at once.
        DJXSdk.failNextWidget = true
        val noWidget = openTab().stateView!!
        waitFor { noWidget.state == PageState.SERVER_ERROR }
        noWidget.button.performClick()
        assertEquals(View.GONE, noWidget.visibility)
    }

    /**
     * Sets a private static boolean on ToBidAdInitializer through reflection. It runs the block,
     * then restores the old value in finally.
     */
    private fun adSdkFlag(name: String, value: Boolean, block: () -> Unit) {
        val field = ToBidAdInitializer::class.java.getDeclaredField(name).apply { isAccessible = true }
        val old = field.getBoolean(null)
        field.setBoolean(null, value)
        try { block() } finally { field.setBoolean(null, old) }
    }

    @Test
    fun retryLoadReportsAdSdksThatFailedToStart() {
        startSdks()
        val home = openTab()
        val state = home.stateView!!
        state.showLoading("短剧加载中...")
        // While the ad SDK is still initialising, retryLoad asks the user to retry later. Its
        // button still works and hides the state view.
        adSdkFlag("isGromoreInitializing", true) { home.retryLoad() }
        assertEquals("初始化中，请稍后重试", state.messageView.text)
        state.button.performClick()
        assertEquals(View.GONE, state.visibility)
        // When the ad SDK is not initialised, the message asks for an app restart and the retry
        // button is hidden.
        adSdkFlag("isGromoreInitialized", false) { home.retryLoad() }
        assertEquals("初始化异常，请重启应用后重试", state.messageView.text)
        assertEquals(View.GONE, state.button.visibility)
    }

    @Test
    fun signedOutUnlockSendsNothingAndAFailedAdLoadFailsTheUnlock() {
        backend().reset()
        startSdks()
        val home = openTab()
        repeat(5) { home.firstRow().performClick() }
        waitFor { home.firstRow().text == "短剧 1 第6集" }
        // Signed out, the unlock still advances the episode, but no unlock request reaches the
        // backend.
        assertNull(backend().hits["thirdparty/adJifen/unlock.json"])

        ShadowLog.clear()
        // With the ad load failing, the unlock-failed toast shows and a LoadFailed log line is
        // written. The row has still moved from episode 6 to episode 10.
        TTAdSdk.failNextLoad = true
        repeat(5) { home.firstRow().performClick() }
        waitFor { ShadowToast.getTextOfLatestToast() == "解锁失败，请稍后重试" }
        assertEquals("短剧 1 第10集", home.firstRow().text)
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("DramaAd[LoadFailed]") })

        // Two failure callbacks of one load reach the SDK's callback once.
        var errors = 0
        val callback = object : IDJXDramaUnlockListener.CustomAdCallback {
            override fun onShow(ecpm: String) {}
            override fun onRewardVerify(result: DJXRewardAdResult) {}
            override fun onError() { errors++ }
        }
        // Clears the fragment's guard so this listener starts as if no error had been reported.
        home.errorCallbackInvoked = false
        // Both the load and cached callbacks receive a null ad; each counts as a failure.
        RewardAdLoadListener(home, callback, "slot3", home.requireActivity(), Ref.BooleanRef()).run {
            onRewardVideoAdLoad(null)
            onRewardVideoCached(null)
        }
        assertEquals(1, errors)
    }
}
