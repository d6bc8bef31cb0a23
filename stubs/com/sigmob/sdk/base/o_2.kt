// Stand-in for Sigmob SDK internals (not available here): the callbacks the app's bridge forwards; no ad runs through them here.
package com.sigmob.sdk.base

class a_2

class o_2 {
    interface a_2 {
        fun onAddExtra(extra: Any?)
    }
}
