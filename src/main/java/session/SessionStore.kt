package session

import app.network.extensions.ServiceFactory
import storage.KeyValueStore

/** The signed-in session's store ("user_auth", ServiceFactory 9). */
object SessionStore {
    fun clear() = (ServiceFactory(9)() as KeyValueStore).mmkv.clearAll()
}
