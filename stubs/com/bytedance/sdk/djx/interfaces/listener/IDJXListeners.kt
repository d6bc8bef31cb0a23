// Stand-in for the short-drama SDK (not available here): listener types the app implements.
package com.bytedance.sdk.djx.interfaces.listener

import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo
import com.bytedance.sdk.djx.DJXRewardAdResult

abstract class IDJXAdListener {
    open fun onDJXAdFillFail(map: Map<String, Any>?) {}
    open fun onDJXAdRequestFail(code: Int, msg: String?, map: Map<String, Any>?) {}
    open fun onDJXAdShow(map: Map<String, Any>?) {}
}

interface IDJXDramaUnlockListener {
    fun unlockFlowStart(drama: DJXDrama, callback: UnlockCallback, extraData: Map<Any, Any>?)
    fun showCustomAd(drama: DJXDrama, callback: CustomAdCallback)
    fun unlockFlowEnd(drama: DJXDrama, err: UnlockErrorStatus?, extraData: Map<Any, Any>?)

    fun interface UnlockCallback {
        fun onConfirm(info: DJXDramaUnlockInfo)
    }

    interface CustomAdCallback {
        fun onShow(ecpm: String)
        fun onRewardVerify(result: DJXRewardAdResult)
        fun onError()
    }

    enum class UnlockErrorStatus { AD_ERROR, REWARD_INVALID }
}
