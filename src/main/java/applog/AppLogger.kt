package applog

/** Holds the tag that the next LogSink / CrashHandler level call logs under. */
object AppLogger {
    private val currentTag = ThreadLocal<String>()

    val instance get() = this
    val logger get() = this
    val currentTagOrDefault: String get() = currentTag.get() ?: "App"

    fun tag(tag: String) = currentTag.set(tag)
}
