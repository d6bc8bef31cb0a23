/*
 * Forwards tagged info, warning and error messages to android.util.Log.
 */
package points

import android.util.Log

object AppLogger {
    fun i(tag: String, msg: String) = Log.i(tag, msg)
    fun w(tag: String, msg: String) = Log.w(tag, msg)
    fun e(tag: String, msg: String) = Log.e(tag, msg)
}
