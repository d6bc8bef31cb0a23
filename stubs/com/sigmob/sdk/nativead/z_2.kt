// Stand-in for Sigmob SDK internals (not available here): the callbacks the app's bridge forwards; no ad runs through them here.
package com.sigmob.sdk.nativead

import com.sigmob.sdk.base.common.u
import com.sigmob.sdk.mraid.v

object z_2 {
    @JvmStatic fun u(view: v, unit: u) {}
    @JvmStatic fun p(view: v, unit: u) {}
}
