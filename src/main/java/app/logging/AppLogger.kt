/*
 * Holds one CompositeHandler built with 8; logger returns that same instance.
 */
package app.logging

import app.data.CompositeHandler

object AppLogger {
    @JvmField
    val handler = CompositeHandler(8)
    val logger get() = handler
}
