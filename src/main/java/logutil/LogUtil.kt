/*
 * Forwards tagged messages to android.util.Log at four levels and returns Log's written-byte
 * count.
 */
package logutil

import android.util.Log

object LogUtil {
    fun d(tag: String, msg: String) = Log.d(tag, msg)
    fun i(tag: String, msg: String) = Log.i(tag, msg)
    fun w(tag: String, msg: String) = Log.w(tag, msg)
    fun e(tag: String, msg: String) = Log.e(tag, msg)
}
