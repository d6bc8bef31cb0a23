package app.oaid

import app.qrcode2.PrefsHolder
import cn.ralreza.app.manager.AdConfigItemListType
import cn.ralreza.app.network.model.AdConfigItem
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The ad slots from the server, kept in the store and read back on demand. */
object AdConfigManager {
    private const val KEY = "ad_configs"
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile var cachedItems: List<AdConfigItem>? = null
        private set

    fun init() = loadConfig()

    /** Reads the stored slots into [cachedItems] (null when none are stored). */
    fun loadConfig() {
        cachedItems = PrefsHolder.store.getString(KEY).takeIf { it.isNotBlank() }
            ?.let { Gson().fromJson<List<AdConfigItem>>(it, AdConfigItemListType().type) }
    }

    fun save(items: List<AdConfigItem>) {
        PrefsHolder.store.putString(KEY, Gson().toJson(items))
        PrefsHolder.store.putLong("ad_config_last_update", System.currentTimeMillis())
        cachedItems = items
    }
}
