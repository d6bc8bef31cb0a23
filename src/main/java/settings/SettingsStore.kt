package settings

import app.network.extensions.ServiceFactory
import storage.KeyValueStore

/** The user's settings ("user_prefs", ServiceFactory 10), e.g. youth mode. */
object SettingsStore {
    fun getInstance() = ServiceFactory(10)() as KeyValueStore
}
