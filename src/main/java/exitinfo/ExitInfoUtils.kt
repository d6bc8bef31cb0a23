package exitinfo

import android.app.ApplicationExitInfo

/** Names and text for ApplicationExitInfo values. */
object ExitInfoUtils {
    private val reasons = listOf(
        "UNKNOWN", "EXIT_SELF", "SIGNALED", "LOW_MEMORY", "CRASH", "CRASH_NATIVE", "ANR",
        "INITIALIZATION_FAILURE", "PERMISSION_CHANGE", "EXCESSIVE_RESOURCE_USAGE", "USER_REQUESTED",
        "USER_STOPPED", "DEPENDENCY_DIED", "OTHER", "FREEZER", "PACKAGE_STATE_CHANGE", "PACKAGE_UPDATED",
    )
    private val subReasons = listOf(
        "UNKNOWN", "WAIT_FOR_DEBUGGER", "TOO_MANY_CACHED", "TOO_MANY_EMPTY", "TRIM_EMPTY", "LARGE_CACHED",
        "MEMORY_PRESSURE", "EXCESSIVE_CPU", "SYSTEM_UPDATE_DONE", "KILL_ALL_FG", "KILL_ALL_BG_EXCEPT",
        "KILL_UID", "KILL_PID", "INVALID_START", "INVALID_STATE", "IMPERCEPTIBLE", "REMOVE_LRU",
        "ISOLATED_NOT_NEEDED",
    )

    fun reasonName(reason: Int) = reasons.getOrNull(reason) ?: "UNKNOWN($reason)"

    fun subReasonName(subReason: Int) = subReasons.getOrNull(subReason) ?: "UNKNOWN($subReason)"

    /** Exits the user asked for: force stop from settings or a user-requested kill. */
    fun isUserExit(reason: Int) =
        reason == ApplicationExitInfo.REASON_USER_REQUESTED || reason == ApplicationExitInfo.REASON_USER_STOPPED

    /** Memory sizes come in KB. */
    fun formatSize(kb: Long) = "%.2fMB".format(kb / 1024.0)

    /** Reason, description and, for an ANR or native crash, the trace the system kept. */
    fun buildStack(info: ApplicationExitInfo): String = buildString {
        append("reason: ").append(reasonName(info.reason)).append('\n')
        append("description: ").append(info.description).append('\n')
        runCatching { info.traceInputStream?.bufferedReader()?.use { append(it.readText()) } }
    }
}
