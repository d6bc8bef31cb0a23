/*
 * Base class for named items; subclasses supply measure(), and toString() always returns the name.
 */
package app.item

abstract class NamedItem(
    val name: String,
    val enabled: Boolean,
) {
    /**
     * Starts at -1 until a caller assigns it.
     */
    var startTime: Long = -1
    var parent: NativeCrashTracker? = null

    abstract fun measure(): Long

    final override fun toString(): String = name
}
