package logsink

import android.util.Log
import applog.AppLogger

/** Logs one entry at each level under the tag last set on applog.AppLogger. */
object LogSink {
    fun debug() = Log.d(AppLogger.currentTagOrDefault, "debug")
    fun info() = Log.i(AppLogger.currentTagOrDefault, "info")
    fun warn() = Log.w(AppLogger.currentTagOrDefault, "warn")
    fun error() = Log.e(AppLogger.currentTagOrDefault, "error")
}
