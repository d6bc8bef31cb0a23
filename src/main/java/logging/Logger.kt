/*
 * Logs debug and warning messages under the fixed tag App.
 */
package logging

import android.util.Log

object Logger {
    fun debug(msg: String) = Log.d("App", msg)
    fun warn(msg: String) = Log.w("App", msg)
}
