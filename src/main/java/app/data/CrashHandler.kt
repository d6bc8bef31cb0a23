package app.data

import android.util.Log
import applog.AppLogger

/** Records one event at each level under the tag last set on applog.AppLogger. */
object CrashHandler {
    fun recordVerbose() = Log.v(AppLogger.currentTagOrDefault, "verbose")
    fun recordDebug() = Log.d(AppLogger.currentTagOrDefault, "debug")
    fun recordWarning() = Log.w(AppLogger.currentTagOrDefault, "warning")
    fun recordError() = Log.e(AppLogger.currentTagOrDefault, "error")
    fun recordException() = Log.e(AppLogger.currentTagOrDefault, "exception")
}
