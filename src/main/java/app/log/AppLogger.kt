/*
 * Logs with an explicit tag, plus a shared handler whose one tag ("App" until setLogTag changes
 * it) applies to every caller of its methods.
 */
package app.log

import android.util.Log

object AppLogger {
    val handler = Handler()

    fun d(tag: String, msg: String) = Log.d(tag, msg)
    fun w(tag: String, msg: String) = Log.w(tag, msg)

    class Handler {
        private var tag = "App"

        fun setLogTag(tag: String) {
            this.tag = tag
        }

        fun logInfo(msg: String) = Log.i(tag, msg)
        fun logVerbose(msg: String) = Log.v(tag, msg)
        fun logError(msg: String) = Log.e(tag, msg)
    }
}
