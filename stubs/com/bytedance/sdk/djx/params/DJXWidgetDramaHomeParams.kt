// Stand-in for the short-drama SDK (not available here): drama home widget parameters.
package com.bytedance.sdk.djx.params

import com.bytedance.sdk.djx.model.DJXDramaDetailConfig

class DJXWidgetDramaHomeParams private constructor(val config: DJXDramaDetailConfig) {
    var topOffset = 0

    fun showBackBtn(show: Boolean) = this
    fun showPageTitle(show: Boolean) = this
    fun setTopOffset(dp: Int) = apply { topOffset = dp }

    companion object {
        @JvmStatic fun obtain(config: DJXDramaDetailConfig) = DJXWidgetDramaHomeParams(config)
    }
}
