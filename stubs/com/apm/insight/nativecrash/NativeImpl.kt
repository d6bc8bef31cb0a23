// Stand-in for the apm insight native crash library (not available here): no native handler; it
// keeps the switch it is given and reads a thread's CPU ticks from /proc.
package com.apm.insight.nativecrash

import java.io.File

object NativeImpl {
    /** Whether the native library is loaded; never here. */
    @JvmField var c_3 = false
    @JvmField var enabled: Boolean? = null

    @JvmStatic fun f(enable: Boolean) { enabled = enable }

    /** utime + stime of the thread, in clock ticks. */
    @JvmStatic fun n(tid: Int): Long {
        val p = File("/proc/self/task/$tid/stat").readText().substringAfterLast(')').trim().split(' ')
        return p[11].toLong() + p[12].toLong()
    }
}
