// Stand-in for Sigmob SDK internals (not available here): the callbacks the app's bridge forwards; no ad runs through them here.
package com.sigmob.sdk.splash

object f_2 {
    @JvmStatic fun p(extra: Any?) {}
}
