package app.item

import android.content.Context
import java.io.File

/** Native crash count and handling state; the count is kept in [stateFile]. */
class NativeCrashTracker(private val context: Context) {
    var count = 0
    var handledTime = 0L
    var handled = false

    fun stateFile() = File(context.filesDir, "npth/native_crash_count")
}
