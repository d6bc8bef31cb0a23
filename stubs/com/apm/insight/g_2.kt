// Stand-in for the apm insight (npth) crash SDK internals (not available here): the switch for
// main-looper exit tracking, the process id for logcat, crash ids and the exit crash type.
package com.apm.insight

import java.util.UUID

enum class CrashType { EXIT }

object g_2 {
    @JvmField var t = false

    @JvmStatic fun g(): Int = android.os.Process.myPid()

    @JvmStatic fun c(time: Long, type: CrashType, java: Boolean, native: Boolean): String =
        "$time-${type.name.lowercase()}-${UUID.randomUUID()}"
}
