/*
 * Makes crash reporting and the ad SDK start once: status moves from NOT_INITIALIZED to
 * INITIALIZING under the lock, so only the first initSdk call goes on. Callbacks queued by init
 * stay in the list; once status is INITIALIZED, init runs a new callback directly instead.
 */
package app.oaid

import android.app.Activity
import android.app.Application
import app.qrcode2.PrefsHolder
import app.qrcode2.UserManager
import cn.ralreza.ad.AdManager
import cn.ralreza.ad.ToBidAdInitializer
import cn.ralreza.ad.model.AdConfig
import cn.ralreza.crash.CrashManager
import cn.ralreza.crash.CrashReportConfig

enum class InitStatus { NOT_INITIALIZED, INITIALIZING, INITIALIZED }

/** Starts crash reporting and the ad SDKs once (after consent); waiters run when that ends. */
object SdkInitManager {
    val lock = Any()
    @Volatile var status = InitStatus.NOT_INITIALIZED
    val callbacks = mutableListOf<() -> Unit>()

    /** Runs [callback] when the SDKs have started (or failed to), starting them if needed. */
    fun init(activity: Activity, callback: () -> Unit) {
        synchronized(lock) {
            if (status == InitStatus.INITIALIZED) return callback()
            callbacks.add(callback)
        }
        // Called even while initialization is already running; initSdk then returns at once, and
        // the queued callback just waits.
        initSdk(activity.application, null)
    }

    /** Right after consent: OAID first, then as [init]. */
    fun initSdks(activity: Activity, callback: () -> Unit) {
        OaidManager.initOaid(activity.application, true)
        init(activity, callback)
    }

    fun initSdk(app: Application, provider: ToBidAdInitializer.OAIDProvider?) {
        synchronized(lock) {
            if (status != InitStatus.NOT_INITIALIZED) return
            status = InitStatus.INITIALIZING
        }
        // A pre-configured crash manager only finishes its setup; otherwise a release config is
        // built here with user and device ids.
        if (CrashManager.isPreConfigured) {
            CrashManager.initializeAfterPrivacyConsent()
        } else {
            // A blank stored device id becomes null, so the user id is null when there is neither
            // a current user's mobile nor a stored device id.
            val deviceId = PrefsHolder.prefs.getString("device_id").ifBlank { null }
            val userId = UserManager.getCurrentUser()?.mobile ?: deviceId
            val config = CrashReportConfig.createReleaseConfig("YOUR_CRASH_APP_ID")
            CrashManager.initializeDirectly(app, config.copy(userId = userId, deviceId = deviceId))
        }
        // Without a given provider, the ad SDK gets the OAID from OaidManager each time it asks.
        AdManager.initialize(
            app,
            AdConfig.create("YOUR_TOBID_APP_ID"),
            provider ?: ToBidAdInitializer.OAIDProvider { OaidManager.getOAID() },
            SdkInitListener(),
        )
    }
}
