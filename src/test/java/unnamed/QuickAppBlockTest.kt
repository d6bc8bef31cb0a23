package unnamed

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import cn.ralreza.crash.CrashManager
import cn.ralreza.crash.CrashReportConfig
import com.tencent.bugly.crashreport.CrashReport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QuickAppBlockTest {
    @Test
    fun quickAppStartsAreBlockedAndReportedOthersStart() {
        CrashManager.initializeDirectly(ApplicationProvider.getApplicationContext<Application>(), CrashReportConfig.createReleaseConfig("id"))
        CrashReport.reports.clear()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val shadow = shadowOf(activity)
        for (uri in listOf("hap://app/x", "https://hapjs.org/app/x", "hiapp://x?params=%7B%22u%22%3A%22hwfastapp%3A%2F%2Fa%22%7D")) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
            assertNull(uri, shadow.nextStartedActivity)
        }
        assertEquals(
            listOf("scheme_quick_app", "host_hapjs", "nested_params_quick_app"),
            CrashReport.reports.map { it.userData["hook_detection_type"] },
        )
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/?params=hap://x")))
        activity.startActivity(Intent(activity, Activity::class.java))
        assertNotNull(shadow.nextStartedActivity)
        assertNotNull(shadow.nextStartedActivity)
    }

    @Test
    fun failedStartReachesTheCaller() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity.application).checkActivities(true)
        assertThrows(ActivityNotFoundException::class.java) { activity.startActivity(Intent("app.action.NONE")) }
    }
}
