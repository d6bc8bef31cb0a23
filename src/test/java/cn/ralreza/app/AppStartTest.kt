/*
 * Checks App start-up. Calling registerActivityCallbacks again still leaves one ActivityCallbacks
 * registered. onCreate creates a device ID and pre-configures crash reporting without starting it.
 * Starting the SDKs after consent then starts crash reporting, with the device ID used as both
 * device and user ID. resetCrashReporting clears crash state before each onCreate.
 */
package cn.ralreza.app

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.oaid.SdkInitManager
import app.qrcode2.PrefsHolder
import cn.ralreza.crash.CrashManager
import cn.ralreza.crash.resetCrashReporting
import com.tencent.bugly.crashreport.CrashReport
import lifecycle.ActivityCallbacks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun freshAppRegistersOncePreConfiguresCrashReportingAndInitsItAfterConsent() {
        val app = ApplicationProvider.getApplicationContext<App>()
        // Reads the framework's private callback list by reflection; the same list object is kept,
        // so the count below sees the registration that follows.
        val callbacks = Application::class.java.getDeclaredField("mActivityLifecycleCallbacks")
            .apply { isAccessible = true }.get(app) as List<*>
        // The application was already created for the test, so this call is a repeated
        // registration.
        App::class.java.getDeclaredMethod("registerActivityCallbacks").apply { isAccessible = true }.invoke(app)
        assertEquals(1, callbacks.count { it is ActivityCallbacks })

        resetCrashReporting()
        app.onCreate()
        val deviceId = PrefsHolder.prefs.getString("device_id")
        assertTrue(deviceId.isNotBlank() && CrashManager.isPreConfigured && !CrashManager.isInitialized())

        resetCrashReporting()
        app.onCreate()
        // A second onCreate from cleared state still leaves crash reporting off, and only initSdk
        // turns it on.
        assertFalse(CrashManager.isInitialized())
        SdkInitManager.initSdk(app, null)
        assertTrue(CrashManager.isInitialized())
        assertEquals(deviceId, CrashReport.strategy!!.deviceId)
        assertEquals(deviceId, CrashReport.getUserId())
    }
}
