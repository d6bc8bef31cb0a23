// Stand-in for Sigmob SDK internals (not available here): the callbacks the app's bridge forwards; no ad runs through them here.
package com.sigmob.sdk.base.common

import com.sigmob.sdk.mraid.v

interface ac {
    fun onAdClick(clicked: Boolean, ad: com.sigmob.sdk.base.a_2?)
}

class u

class ae {
    interface a_2 {
        fun onReady(view: v, unit: u)
    }
}
