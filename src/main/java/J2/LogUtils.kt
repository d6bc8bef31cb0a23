/*
 * Writes a fixed "load failed" warning under the given tag.
 */
package J2

import android.util.Log

object LogUtils {
    fun recordFailure(tag: String) = Log.w(tag, "load failed")
}
