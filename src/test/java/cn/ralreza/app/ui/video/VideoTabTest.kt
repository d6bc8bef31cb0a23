/*
 * Checks the video tab of MainActivity. It covers the tab's page state while the video SDK starts,
 * the retry after a failed start, and a reward entrance that plays an ad, credits points through
 * the backend and then counts down a one-minute cooldown. Tests sign in and start the SDKs through
 * the test support helpers, open tab 2, and idle the main looper. taskBody() reads the last body
 * the backend received for the short video task completion. saved() builds a second controller on
 * the same fragment, and the values it reads back show which of the entrance's counters persist
 * beyond the controller in use.
 */
package cn.ralreza.app.ui.video

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.qrcode2.UserManager
import app.video.VideoRewardEntranceController
import cn.ralreza.ad.video.VideoManager
import cn.ralreza.app.MainActivity
import cn.ralreza.app.R
import cn.ralreza.app.ui.common.PageState
import cn.ralreza.app.ui.dialog.PointsRewardDialogFragment
import cn.ralreza.app.ui.video.VideoFragmentProvider.VideoHomeFragment
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.openadsdk.TTAdSdk
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.backend
import testsupport.signIn
import testsupport.startSdks
import testsupport.waitFor

@RunWith(RobolectricTestRunner::class)
class VideoTabTest {

    private fun openTab(): VideoHomeFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.selectTab(2)
        // The tab fragment is looked up by its tag "tab2"; the cast fails the test if a different
        // fragment holds that tag.
        return activity.supportFragmentManager.findFragmentByTag("tab2") as VideoHomeFragment
    }

    // The countdown's text changes run layout frames that move the looper clock on a little each tick.
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun taskBody() = backend().bodies["thirdparty/adJifen/shortVideoTaskComplete.json"]

    @Test
    fun entranceTapPlaysAGroMoreRewardThenCountsDown() {
        backend().reset()
        signIn()
        startSdks()
        val home = openTab()
        // Right after opening, the state view shows LOADING. 300 ms of idling lets the start
        // finish, so the widget exists and the state view is gone.
        assertEquals(PageState.LOADING, home.stateView!!.state)
        idle(300)
        assertNotNull(home.widget)
        assertEquals(View.GONE, home.stateView!!.visibility)

        val entrance = home.rewardEntrance!!
        entrance.gifImage.performClick()
        waitFor { home.childFragmentManager.findFragmentByTag("points_reward") != null }
        val dialog = home.childFragmentManager.findFragmentByTag("points_reward") as PointsRewardDialogFragment
        // The reward dialog shows +10 and the user's points read 10. The completion body records
        // adType 4 and ecpm "120.00" for this ad.
        assertEquals("+10", dialog.requireView().findViewById<TextView>(R.id.tv_reward_points).text)
        assertEquals(10, UserManager.getCurrentUser()!!.currentPoints)
        assertEquals(4, taskBody()!!["adType"].asInt)
        assertEquals("120.00", taskBody()!!["ecpm"].asString)
        dialog.requireView().findViewById<View>(R.id.btn_reward_close).performClick()
        waitFor { !dialog.isAdded }
        // Closing the dialog starts the countdown at 01:00. After 61 000 ms it reads 00:00 and
        // hides, and the tap image is visible again.
        assertEquals("01:00", entrance.countdownText.text)
        assertEquals(View.VISIBLE, entrance.countdownText.visibility)
        idle(61_000)
        assertEquals("00:00", entrance.countdownText.text)
        assertEquals(View.GONE, entrance.countdownText.visibility)
        assertEquals(View.VISIBLE, entrance.gifImage.visibility)
    }

    @Test
    fun aFailedStartShowsAnErrorWhoseRetryLoadsAgain() {
        startSdks()
        // Clears VideoManager's private static isStarted by reflection after startSdks() has run,
        // so opening the tab starts the SDK again. DPSdk.failNextStart makes that start fail.
        VideoManager::class.java.getDeclaredField("isStarted").apply { isAccessible = true }.setBoolean(null, false)
        DPSdk.failNextStart = true
        val home = openTab()
        val state = home.stateView!!
        idle(300)
        assertEquals(PageState.SERVER_ERROR, state.state)
        // The error view's button retries: the state returns to LOADING at once, and the load
        // succeeds after 300 ms.
        state.button.performClick()
        assertEquals(PageState.LOADING, state.state)
        idle(300)
        assertNotNull(home.widget)
        assertEquals(View.GONE, state.visibility)
    }

    @Test
    fun entranceSourcesCooldownSessionsAndSavedState() {
        backend().reset()
        signIn()
        startSdks()
        val home = openTab()
        idle(300)
        val e = home.rewardEntrance!!
        // Builds a fresh controller over throwaway views; what it reads back shows which counters
        // are kept in stored state.
        fun saved() = VideoRewardEntranceController(home, home.viewLifecycleOwner, ImageView(home.context), ImageView(home.context), TextView(home.context))

        // A failed ad load still sets the full 60 000 ms cooldown and counts no show. A tap during
        // the cooldown only shows a toast, and a fresh controller reads the same cooldown.
        TTAdSdk.failNextLoad = true
        e.gifImage.performClick()
        waitFor { e.cooldownRemaining == 60_000L }
        assertEquals("广告加载中断，请稍后重试", ShadowToast.getTextOfLatestToast())
        assertEquals(0, e.gmShowCount)
        e.gifImage.performClick()
        assertEquals("奖励倒计时中", ShadowToast.getTextOfLatestToast())
        assertEquals(60_000L, saved().cooldownRemaining)
        // A page change that starts a new hour under a minute after the ad keeps the countdown running.
        e.hourBucket -= 1
        home.widget!!.fragment.requireView().performClick()
        idle(61_000)
        // After 61 000 ms the cooldown has reached zero despite the shifted hour bucket.
        assertEquals(0L, e.cooldownRemaining)

        // Each of the two plays raises gmShowCount by one and restarts the 60 000 ms cooldown. A
        // fresh controller then reads back 2, so the count persists.
        repeat(2) { shown ->
            e.gifImage.performClick()
            waitFor { e.gmShowCount == shown + 1 && e.cooldownRemaining == 60_000L }
            idle(61_000)
        }
        assertEquals(2, saved().gmShowCount)
        e.gifImage.performClick()
        idle(1_000)
        // After two counted shows, the next tap's ad reports adType 5 in the completion body. Once
        // its cooldown runs out, the entrance image is hidden.
        waitFor { taskBody()!!["adType"].asInt == 5 && e.cooldownRemaining == 60_000L }
        idle(61_000)
        assertEquals(View.GONE, e.gifImage.visibility)

        // An hour on (the controller reads the wall clock): the session bucket and the last ad lie an hour back.
        e.hourBucket -= 1
        // Moving lastAdEndTime back by 3 600 000 ms together with the bucket makes the next page
        // change start over: the count returns to 0 and the image shows again.
        e.lastAdEndTime -= 3_600_000
        home.widget!!.fragment.requireView().performClick()
        assertEquals(0, e.gmShowCount)
        assertEquals(View.VISIBLE, e.gifImage.visibility)
    }
}
