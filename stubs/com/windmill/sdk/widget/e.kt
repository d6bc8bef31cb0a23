// Stand-in for the ToBid WindMill SDK (not available here): its internal log helper `e.t`, as called
// by VideoHomeLoadCallback: logs prefix + value under tag (the last two are the checked parameter names).
package com.windmill.sdk.widget

object e {
    @JvmStatic
    fun t(prefix: String, value: String?, tag: String, tagName: String, messageName: String) {
        android.util.Log.w(tag, prefix + value)
    }
}
