/*
 * Thin wrappers over android.util.Log per level; errorWithCause also passes the throwable, which
 * may be null, to Log.e.
 */
package M1

import android.util.Log

object AnalyticsLogger {
    fun debug(tag: String, msg: String) = Log.d(tag, msg)
    fun info(tag: String, msg: String) = Log.i(tag, msg)
    fun warn(tag: String, msg: String) = Log.w(tag, msg)
    fun error(tag: String, msg: String) = Log.e(tag, msg)
    fun errorWithCause(tag: String, msg: String, cause: Throwable?) = Log.e(tag, msg, cause)
}
