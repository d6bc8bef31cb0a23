// Stand-in for Sigmob SDK internals (not available here): the callbacks the app's bridge forwards; no ad runs through them here.
package com.sigmob.sdk.newInterstitial

class i_2 {
    companion object {
        @JvmStatic fun v(ad: i_2, clicked: Boolean, info: com.sigmob.sdk.base.a_2?) {}
    }
}
