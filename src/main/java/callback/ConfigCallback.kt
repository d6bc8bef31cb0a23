package callback

import com.tencent.bugly.crashreport.CrashReport
import lifecycle.ActivityTracker

/** Kind 7: extra data Bugly attaches to a crash, the screen on top when it happened. */
class ConfigCallback(val kind: Int) : CrashReport.CrashHandleCallback() {
    override fun onCrashHandleStart(crashType: Int, errorType: String?, errorMessage: String?, errorStack: String?) =
        mapOf("top_activity" to ActivityTracker.getTopActivity()?.javaClass?.name.orEmpty())
}
