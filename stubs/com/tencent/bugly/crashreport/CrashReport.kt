// Stand-in for Tencent Bugly's CrashReport: the served 4.1.9.3 keeps its records in SQLite, which under Robolectric
// needs the native runtime (none for linux/aarch64), and uploads them to Bugly's servers. Here a caught exception
// becomes a Report in [reports] (with the user id and data of that moment) and a log line.
package com.tencent.bugly.crashreport

import android.content.Context
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object CrashReport {
    class Report(val throwable: Throwable, val userId: String?, val userData: Map<String, String>)

    open class CrashHandleCallback {
        open fun onCrashHandleStart(crashType: Int, errorType: String?, errorMessage: String?, errorStack: String?): Map<String, String>? = null
    }

    /** Delay, version, channel, model, monitors and upload process only shape uploads, which don't happen here. */
    class UserStrategy(context: Context) {
        var deviceId: String? = null
        var callback: CrashHandleCallback? = null
        fun setDeviceID(id: String) { deviceId = id }
        fun setCrashHandleCallback(callback: CrashHandleCallback) { this.callback = callback }
        fun setAppReportDelay(delayMs: Long) {}
        fun setAppVersion(version: String) {}
        fun setAppChannel(channel: String) {}
        fun setDeviceModel(model: String) {}
        fun setEnableNativeCrashMonitor(enable: Boolean) {}
        fun setEnableANRCrashMonitor(enable: Boolean) {}
        fun setUploadProcess(upload: Boolean) {}
    }

    var strategy: UserStrategy? = null
    private var userId: String? = null
    val userData = ConcurrentHashMap<String, String>()
    val reports = CopyOnWriteArrayList<Report>()

    fun initCrashReport(context: Context, appId: String, isDebug: Boolean, strategy: UserStrategy) {
        this.strategy = strategy
        userId = strategy.deviceId
    }

    fun setIsDevelopmentDevice(context: Context, isDevelopmentDevice: Boolean) {}
    fun setUserId(userId: String) { this.userId = userId }
    fun getUserId() = userId
    fun setUserSceneTag(context: Context, tag: Int) {}
    fun putUserData(context: Context?, key: String, value: String) { userData[key] = value }

    fun postCatchedException(throwable: Throwable) {
        val s = strategy ?: return
        val extra = s.callback?.onCrashHandleStart(1, throwable.javaClass.name, throwable.message, Log.getStackTraceString(throwable))
        reports += Report(throwable, userId, userData + extra.orEmpty())
        Log.e("CrashReport", "caught exception reported, user $userId", throwable)
    }

    fun testJavaCrash(): Nothing = throw RuntimeException("This Crash create for Test!")
}
