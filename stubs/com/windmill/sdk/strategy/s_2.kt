// Stand-in for ToBid WindMill SDK internals (not available here): the callbacks the app's bridge forwards; no ad runs through them here.
package com.windmill.sdk.strategy

object s_2 {
    @JvmStatic fun c(extra: Any?) {}
    @JvmStatic fun d(extra: Any?) {}
}
