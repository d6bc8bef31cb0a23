/*
 * Wraps one MMKV instance with getters that pass a fixed default and setters that encode directly.
 * Several method names are aliases of the same call.
 */
package storage

import com.tencent.mmkv.MMKV

/** Typed key-value access over one MMKV store; missing keys read as "", 0 or false. */
class KeyValueStore(val mmkv: MMKV) {
    val prefs get() = this

    /**
     * decodeString can give null, and orEmpty turns that into "". An absent key and a stored empty
     * string therefore read alike.
     */
    fun getString(key: String) = mmkv.decodeString(key, null).orEmpty()
    fun get(key: String) = getString(key)
    fun getLong(key: String) = mmkv.decodeLong(key, 0L)
    fun getBoolean(key: String) = mmkv.decodeBool(key, false)
    /**
     * Without an argument, this reads the video_reward_gm_count key.
     */
    fun readInt(key: String = "video_reward_gm_count") = mmkv.decodeInt(key, 0)

    fun putString(key: String, value: String) = mmkv.encode(key, value)
    fun put(key: String, value: String) = mmkv.encode(key, value)
    fun putLong(key: String, value: Long) = mmkv.encode(key, value)
    fun putBoolean(key: String, value: Boolean) = mmkv.encode(key, value)
    fun putInt(key: String, value: Int) = mmkv.encode(key, value)
    /**
     * The arguments come value first, the reverse order of putInt.
     */
    fun writeInt(value: Int, key: String) = mmkv.encode(key, value)
}
