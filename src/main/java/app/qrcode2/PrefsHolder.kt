package app.qrcode2

import app.network.extensions.ServiceFactory
import storage.KeyValueStore

/** The app's default store (ServiceFactory 8), under the three names the code reads it by. */
object PrefsHolder {
    val prefs = ServiceFactory(8)() as KeyValueStore
    val store get() = prefs
    val instance get() = prefs
}
