// Stand-in for Sigmob SDK internals (not available here): the callbacks the app's bridge forwards; no ad runs through them here.
package com.sigmob.sdk.mraid

class v

class h_2 {
    interface b {
        fun onUpdate(enabled: Boolean)
    }
}
