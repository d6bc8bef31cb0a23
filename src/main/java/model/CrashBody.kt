package model

import org.json.JSONObject

/** A crash report; filters collect apart and go in under "filters" on [commitFilters]. */
class CrashBody(@JvmField val json: JSONObject = JSONObject()) {
    private val filters = JSONObject()

    fun put(key: String, value: Any?) {
        json.put(key, value)
    }

    fun putFilter(key: String, value: String) {
        filters.put(key, value)
    }

    fun commitFilters() {
        json.put("filters", filters)
    }
}
