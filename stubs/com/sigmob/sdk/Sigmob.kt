// Stand-in for Sigmob SDK internals (not available here): the callbacks the app's bridge forwards; no ad runs through them here.
package com.sigmob.sdk

object Sigmob {
    @JvmStatic fun c(extra: Any?) {}
    @JvmStatic fun g(enabled: Boolean) {}
}
