// Stand-in for ToBid WindMill SDK internals (not available here): the callbacks the app's bridge forwards; no ad runs through them here.
package com.windmill.sdk.utils

class k_2 {
    interface a_2 {
        fun onAddExtra(extra: Any?)
    }
}
