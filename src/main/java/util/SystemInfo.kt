package util

import android.system.Os
import android.system.OsConstants

object SystemInfo {
    /** Milliseconds per clock tick (10 at the usual 100 ticks a second). */
    fun msPerTick(): Long = runCatching { 1000L / Os.sysconf(OsConstants._SC_CLK_TCK) }.getOrDefault(10L)
}
