// Stand-in for the short-drama SDK (not available here): model and config types.
package com.bytedance.sdk.djx.model

import com.bytedance.sdk.djx.interfaces.listener.IDJXAdListener
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener

class DJXDrama(val id: Long, val title: String, val total: Int)

class DJXError(val code: Int, val msg: String?) {
    override fun toString() = "DJXError(code=$code, msg=$msg)"
}

class DJXDramaUnlockInfo(
    dramaId: Long,
    val lockSet: Int,
    method: DJXDramaUnlockMethod,
    val cancelUnlock: Boolean,
    showUnlockDialog: Boolean
)

enum class DJXDramaUnlockMethod { METHOD_AD }

enum class DJXDramaUnlockAdMode { MODE_COMMON, MODE_SPECIFIC }

class DJXDramaDetailConfig private constructor(
    mode: DJXDramaUnlockAdMode,
    val freeSet: Int,
    val unlockListener: IDJXDramaUnlockListener?
) {
    var adListener: IDJXAdListener? = null

    fun adListener(listener: IDJXAdListener) = apply { adListener = listener }
    fun hideFavorButton(hide: Boolean) = this
    fun hideLikeButton(hide: Boolean) = this
    fun hideMore(hide: Boolean) = this
    fun infiniteScrollEnabled(enabled: Boolean) = this

    companion object {
        @JvmStatic fun obtain(mode: DJXDramaUnlockAdMode, freeSet: Int, listener: IDJXDramaUnlockListener) =
            DJXDramaDetailConfig(mode, freeSet, listener)

        /**
         * mode is ignored here. This overload leaves unlockListener null, so the stub widget
         * unlocks freeSet more episodes on each locked tap, without any ad.
         */
        @JvmStatic fun obtain(mode: DJXDramaUnlockAdMode, freeSet: Int, listener: IDJXAdListener) =
            DJXDramaDetailConfig(mode, freeSet, null).adListener(listener)
    }
}
