/*
 * Logs to android.util.Log at each level, either under an explicit tag or under the calling
 * thread's tag. handler and instance return the object itself, and t binds a Tagged logger to one
 * fixed tag.
 */
package logging

import android.util.Log

/** Plain logger over android.util.Log; a tag set by [setLogTag], [tag] or [withTag] is used by the one-argument calls. */
object AppLogger {
    /**
     * This is a ThreadLocal, so a tag set on one thread is invisible to the others. A thread that
     * never set a tag logs under App.
     */
    private val currentTag = ThreadLocal<String>()

    val handler get() = this
    val instance get() = this

    /**
     * The tag is chosen in this order: explicit tag, then this thread's tag, then App. The
     * one-argument calls pass null, so only the last two apply.
     */
    private fun tagOr(default: String?) = default ?: currentTag.get() ?: "App"

    fun setLogTag(tag: String) = currentTag.set(tag)
    fun tag(tag: String) = setLogTag(tag)
    fun withTag(tag: String) = setLogTag(tag)

    fun v(msg: String) = Log.v(tagOr(null), msg)
    fun d(msg: String) = Log.d(tagOr(null), msg)
    fun i(msg: String) = Log.i(tagOr(null), msg)
    fun w(msg: String) = Log.w(tagOr(null), msg)
    fun e(msg: String) = Log.e(tagOr(null), msg)
    /**
     * This goes to Log.e, so it lands at error level.
     */
    fun wtf(msg: String) = Log.e(tagOr(null), msg)

    fun v(tag: String, msg: String) = Log.v(tag, msg)
    fun d(tag: String, msg: String) = Log.d(tag, msg)
    fun i(tag: String, msg: String) = Log.i(tag, msg)
    fun w(tag: String, msg: String) = Log.w(tag, msg)
    fun e(tag: String, msg: String, t: Throwable? = null) = Log.e(tag, msg, t)
    fun logInfo(tag: String, msg: String) = Log.i(tag, msg)
    fun logTrace(tag: String, msg: String) = Log.v(tag, msg)

    /**
     * msg() is evaluated before Log is called, so the lambda runs on every call.
     */
    fun d(tag: String, msg: () -> String) = Log.d(tag, msg())
    fun i(tag: String, msg: () -> String) = Log.i(tag, msg())
    fun w(tag: String, msg: () -> String) = Log.w(tag, msg())
    fun e(tag: String, msg: () -> String) = Log.e(tag, msg())

    /** Logger for one tag; the first argument is the already-dispatched CompositeHandler call. */
    fun t(tag: String) = Tagged(tag)

    class Tagged(private val tag: String) {
        // The first argument is ignored; only tag and msg reach Log.
        fun d(dispatched: Any?, msg: String) = Log.d(tag, msg)
        fun i(dispatched: Any?, msg: String) = Log.i(tag, msg)
        fun w(dispatched: Any?, msg: String) = Log.w(tag, msg)
    }
}
