/*
 * Bundles the crash-reporting settings into one data class. Every field except appId has a
 * default, so a release setup needs only the app id.
 */
package cn.ralreza.crash

import com.tencent.bugly.crashreport.CrashReport

/** What [CrashManager] hands to Bugly. */
data class CrashReportConfig(
    val appId: String,
    val isDebug: Boolean = false,
    val userId: String? = null,
    val deviceId: String? = null,
    val deviceModel: String? = null,
    val deviceModelProvider: (() -> String)? = null,
    val appVersion: String? = null,
    val appChannel: String? = null,
    val reportDelayMs: Long = 0L,
    val enableInMainProcessOnly: Boolean = false,
    val isDevelopmentDevice: Boolean = false,
    val userSceneTag: Int? = null,
    val extraUserData: Map<String, String> = emptyMap(),
    val mmkvVersionProvider: (() -> String)? = null,
    val oaidProvider: (() -> String)? = null,
    val extraInfoProvider: CrashReport.CrashHandleCallback? = null,
    val enableNativeCrash: Boolean = true,
    val enableAnrMonitor: Boolean = true
) {
    companion object {
        /**
         * Passes only appId. Debug is off, native-crash and ANR monitoring stay on, the report
         * delay is zero, and no providers or extra data are set.
         */
        fun createReleaseConfig(appId: String) = CrashReportConfig(appId)
    }
}
