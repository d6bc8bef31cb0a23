// Stand-in for Tencent MMKV (its native library cannot load on this JVM): one SharedPreferences file per id.
package com.tencent.mmkv

import android.content.Context

class MMKV private constructor(private val id: String) {
    private val prefs get() = context.getSharedPreferences("mmkv_$id", Context.MODE_PRIVATE)

    /**
     * A Float, Double or any other type is stored here as its toString text, unlike MMKV, whose
     * typed encode overloads keep floats and doubles as numbers.
     */
    fun encode(key: String, value: Any): Boolean = prefs.edit().apply {
        when (value) {
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Boolean -> putBoolean(key, value)
            else -> putString(key, value.toString())
        }
    }.commit()

    fun decodeString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)
    fun decodeInt(key: String, defaultValue: Int) = prefs.getInt(key, defaultValue)
    fun decodeLong(key: String, defaultValue: Long) = prefs.getLong(key, defaultValue)
    fun decodeBool(key: String, defaultValue: Boolean) = prefs.getBoolean(key, defaultValue)
    fun clearAll() { prefs.edit().clear().commit() }

    companion object {
        private lateinit var context: Context

        fun initialize(context: Context) { this.context = context.applicationContext }
        fun defaultMMKV() = MMKV("mmkv.default")
        fun mmkvWithID(mmapID: String) = MMKV(mmapID)
        fun version() = "stand-in"
    }
}
