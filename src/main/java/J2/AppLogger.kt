/*
 * Forwards messages to android.util.Log at each level, either with a tag per call or through a
 * Tagged wrapper that fixes the tag once.
 */
package J2

import android.util.Log

object AppLogger {
    fun logVerbose(tag: String, msg: String) = Log.v(tag, msg)
    fun logDebug(tag: String, msg: String) = Log.d(tag, msg)
    fun logInfo(tag: String, msg: String) = Log.i(tag, msg)
    fun logWarning(tag: String, msg: String) = Log.w(tag, msg)
    fun logError(tag: String, msg: String) = Log.e(tag, msg)
    /**
     * Writes at error level through Log.e, not Log.wtf.
     */
    fun logWtf(tag: String, msg: String) = Log.e(tag, msg)

    fun tag(tag: String) = Tagged(tag)

    class Tagged(private val tag: String) {
        fun v(msg: String) = Log.v(tag, msg)
        fun d(msg: String) = Log.d(tag, msg)
        fun e(msg: String) = Log.e(tag, msg)
    }
}
