/*
 * Exposes one shared kind-8 CompositeHandler as a static field.
 */
package logger

import app.data.CompositeHandler

object AppLogger {
    @JvmField
    val handler = CompositeHandler(8)
}
