/*
 * Checks how SdkInitManager shares one start of the ad SDKs. Calls made while a start is running
 * are queued in callbacks, and all of them are answered once the main looper runs; later calls are
 * answered at once; a failed start still answers its waiters. Because the managers keep static
 * state, each test first resets the status, the queued callbacks and AdManager's flag, and
 * afterwards it starts everything again.
 */
package app.oaid

import android.app.Activity
import android.os.Looper
import cn.ralreza.ad.AdManager
import cn.ralreza.ad.ToBidAdInitializer
import cn.ralreza.ad.drama.DramaManager
import cn.ralreza.ad.video.VideoManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.windmill.sdk.WindMillAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SdkInitManagerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).get()
    /**
     * Counts the callbacks that have run, across all init calls in one test.
     */
    private var calls = 0

    /** Statics outlive a test: start from SDKs never started (AdManager keeps its flag privately). */
    @Before
    fun notStarted() {
        SdkInitManager.status = InitStatus.NOT_INITIALIZED
        SdkInitManager.callbacks.clear()
        AdManager::class.java.getDeclaredField("isInitialized").apply { isAccessible = true }.setBoolean(AdManager, false)
    }

    /** Leaves the SDKs started, as later tests in this JVM expect. */
    @After
    fun started() {
        notStarted()
        // Starts again from the reset state and idles the main looper, so the start has completed
        // before the next test.
        SdkInitManager.init(activity) {}
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun sdksStartOnceAndEveryWaiterIsCalled() {
        SdkInitManager.init(activity) { calls++ }
        WindMillAd.failNextLoad = true // a second WindMill start would take this
        SdkInitManager.init(activity) { calls++ }
        // Both calls return before any SDK finishes: the status is INITIALIZING, both callbacks
        // are queued, and neither has run.
        assertEquals(InitStatus.INITIALIZING, SdkInitManager.status)
        assertEquals(2, SdkInitManager.callbacks.size)
        assertEquals(0, calls)
        // Running the main looper completes the start and calls both queued callbacks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, calls)
        // The flag is still set, so the second init only queued its callback and did not start
        // WindMill again.
        assertTrue(WindMillAd.failNextLoad)
        WindMillAd.failNextLoad = false
        assertEquals(InitStatus.INITIALIZED, SdkInitManager.status)
        assertTrue(AdManager.isInitialized() && ToBidAdInitializer.isToBidInitialized && ToBidAdInitializer.isGromoreInitialized)
        assertTrue(DramaManager.isInitialized() && VideoManager.isInitialized())
        // Once the status is INITIALIZED, init calls its callback at once without the looper,
        // taking calls from 2 to 3.
        SdkInitManager.init(activity) { calls++ }
        assertEquals(3, calls)
    }

    @Test
    fun failedStartStillCallsWaiters() {
        WindMillAd.failNextLoad = true
        TTAdSdk.failNextStart = true
        // initSdks is called with both the WindMill load and the TTAdSdk start set to fail.
        SdkInitManager.initSdks(activity) { calls++ }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, calls)
        // The status falls back to NOT_INITIALIZED, yet the waiter was still called exactly once.
        assertEquals(InitStatus.NOT_INITIALIZED, SdkInitManager.status)
        assertEquals("4000: start failed", ToBidAdInitializer.gromoreInitError)
        // AdManager counts a failed start as done, so the next waiter is answered at once.
        assertTrue(AdManager.isInitialized())
        SdkInitManager.init(activity) { calls++ }
        assertEquals(2, calls)
        // This second start succeeds and reports INITIALIZED without any looper idle.
        assertEquals(InitStatus.INITIALIZED, SdkInitManager.status)
    }
}
