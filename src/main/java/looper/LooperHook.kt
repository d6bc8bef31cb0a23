/*
 * Holds a global installed flag and a lateinit printer that throws if it is read before being
 * assigned.
 */
package looper

import app.data.MainLooperPrinter

object LooperHook {
    @JvmField var installed = false
    lateinit var printer: MainLooperPrinter
}
