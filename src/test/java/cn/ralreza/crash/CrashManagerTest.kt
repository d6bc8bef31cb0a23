/*
 * Checks that CrashManager holds back reports until it has both a pre-config and privacy consent,
 * and then passes them to CrashReport with the configured user id. It also checks that an app
 * launch with stored consent and a signed-in user initializes crash reporting.
 * resetCrashReporting() clears CrashManager's private statics by reflection, along with the
 * CrashReport and SdkInitManager state, so each test starts as a new process would.
 */
package cn.ralreza.crash

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.oaid.InitStatus
import app.oaid.SdkInitManager
import app.qrcode2.PrefsHolder
import app.qrcode2.UserManager
import com.tencent.bugly.crashreport.CrashReport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Crash reporting as a new process finds it (CrashManager and Bugly keep their state in statics). */
fun resetCrashReporting() {
    listOf("pendingConfig", "pendingContext", "applicationContext", "initialized").forEach {
        // initialized goes back to false and the other three fields go back to null.
        CrashManager::class.java.getDeclaredField(it).run { isAccessible = true; set(null, if (it == "initialized") false else null) }
    }
    CrashReport.strategy = null
    CrashReport.reports.clear()
    SdkInitManager.status = InitStatus.NOT_INITIALIZED
}

@RunWith(RobolectricTestRunner::class)
class CrashManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun reportsReachBuglyOnlyAfterInitWithTheUserId() {
        resetCrashReporting()
        val e = RuntimeException("x")
        // A report made before init, and an init called before preConfig, both leave nothing
        // reported and the manager uninitialized.
        CrashManager.reportException(e)
        CrashManager.initializeAfterPrivacyConsent()
        assertFalse(CrashManager.isInitialized())
        assertTrue(CrashReport.reports.isEmpty())

        CrashManager.preConfig(app, CrashReportConfig.createReleaseConfig("id").copy(userId = "13800000001"))
        CrashManager.initializeAfterPrivacyConsent()
        CrashManager.reportException(e)
        CrashManager.reportNetworkError("/api/x", 500, "boom")
        // Destructuring needs at least two reports. The first is the caught exception tagged with
        // the user id. The second is the network error, with the URL in userData and its message
        // prefixed with NETWORK_ERROR.
        val (caught, network) = CrashReport.reports
        assertSame(e, caught.throwable)
        assertEquals("13800000001", caught.userId)
        assertEquals("/api/x", network.userData["api_url"])
        assertEquals("NETWORK_ERROR: boom", network.throwable.message)
    }

    @Test
    fun launchWithStoredConsentReportsAsTheSignedInUser() {
        resetCrashReporting()
        UserManager.login("7", "13900000002", "", "", false, "t", 1, 0, 0, "", "")
        PrefsHolder.prefs.putBoolean("has_agreed_privacy", true)
        // Calling onCreate again runs the application's launch path with the stored login and
        // consent, which initializes crash reporting with the signed-in mobile as the user id.
        app.onCreate()
        assertTrue(CrashManager.isInitialized())
        assertEquals("13900000002", CrashReport.getUserId())
    }
}
