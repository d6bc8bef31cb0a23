package app.storage

import com.tencent.mmkv.MMKV
import storage.KeyValueStore

/** The default store and one store per user id. */
object MMKVManager {
    fun getDefault() = KeyValueStore(MMKV.defaultMMKV())
    fun forUser(userId: String) = KeyValueStore(MMKV.mmkvWithID("user_$userId"))
    fun clearUserData(userId: String) = forUser(userId).mmkv.clearAll()
}
