package logging

import app.data.CompositeHandler

/** The planted loggers CompositeHandler forwards to (none, so its log calls end here) and the tag holder. */
object AppLog {
    @JvmField
    val loggers: List<CompositeHandler> = emptyList()

    @JvmField
    val root = CompositeHandler(8)
}
