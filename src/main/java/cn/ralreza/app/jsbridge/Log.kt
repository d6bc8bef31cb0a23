/*
 * Thin wrappers that forward a tag and message to android.util.Log at debug, info, warning or
 * error level.
 */
package cn.ralreza.app.jsbridge

object Log {
    fun logD(tag: String, msg: String) = android.util.Log.d(tag, msg)
    fun logI(tag: String, msg: String) = android.util.Log.i(tag, msg)
    fun logW(tag: String, msg: String) = android.util.Log.w(tag, msg)
    fun logE(tag: String, msg: String) = android.util.Log.e(tag, msg)
    fun logWTF(tag: String, msg: String) = android.util.Log.e(tag, msg)
}
