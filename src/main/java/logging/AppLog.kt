package logging

import app.data.CompositeHandler
import java.util.concurrent.CopyOnWriteArrayList

/** The planted loggers CompositeHandler forwards to (none until one is added, so its log calls end here) and the tag holder. */
object AppLog {
    @JvmField
    val loggers: MutableList<CompositeHandler> = CopyOnWriteArrayList()

    @JvmField
    val root = CompositeHandler(8)
}
