/*
 * Logs a warning when the short-video SDK fails to start.
 */
package app.data

import android.util.Log

object CSJHelper {
    @JvmStatic
    fun onStartFailed() {
        Log.w("CSJHelper", "短视频SDK启动失败，等待重试")
    }
}
