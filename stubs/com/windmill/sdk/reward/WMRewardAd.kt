// Stand-in for the ToBid WindMill SDK (not available here): a rewarded ad plays for 1 s, rewards with an
// AdInfo taken from the request, and closes.
package com.windmill.sdk.reward

import android.app.Activity
import com.windmill.sdk.WindMillAd
import com.windmill.sdk.WindMillError
import com.windmill.sdk.models.AdInfo
import java.util.UUID

class WMRewardAdRequest(val placementId: String, val userId: String, val options: MutableMap<String, Any>)

class WMRewardInfo(@JvmField val trans_id: String?) {
    override fun toString() = "WMRewardInfo{trans_id=$trans_id}"
}

interface WMRewardAdListener {
    fun onVideoAdLoadSuccess(placementId: String?)
    fun onVideoAdPlayStart(adInfo: AdInfo?)
    fun onVideoAdPlayEnd(adInfo: AdInfo?)
    fun onVideoAdClicked(adInfo: AdInfo?)
    fun onVideoAdClosed(adInfo: AdInfo?)
    fun onVideoAdPlayError(error: WindMillError?, placementId: String?)
    fun onVideoAdLoadError(error: WindMillError?, placementId: String?)
    fun onVideoRewarded(adInfo: AdInfo?, rewardInfo: WMRewardInfo?)
}

class WMRewardAd(private val activity: Activity, private val request: WMRewardAdRequest) {
    private var listener: WMRewardAdListener? = null
    var isReady = false
        private set
    var loadFailMessages: String? = null
        private set
    private var destroyed = false

    fun setRewardedAdListener(listener: WMRewardAdListener) {
        this.listener = listener
    }

    fun loadAd() = WindMillAd.answer({
        if (!destroyed) {
            isReady = true
            listener?.onVideoAdLoadSuccess(request.placementId)
        }
    }) {
        loadFailMessages = it.toString()
        if (!destroyed) listener?.onVideoAdLoadError(it, request.placementId)
    }

    /**
     * The activity and options are ignored and nothing appears on screen, unlike WindMill, which
     * presents the full-screen ad from that activity.
     */
    fun show(activity: Activity, options: HashMap<String, String>) {
        check(isReady) { "ad not ready" }
        isReady = false
        val info = AdInfo(request.placementId, request.options)
        WindMillAd.post(0) { if (!destroyed) listener?.onVideoAdPlayStart(info) }
        WindMillAd.post(1000) {
            if (!destroyed) {
                listener?.onVideoAdPlayEnd(info)
                listener?.onVideoRewarded(info, WMRewardInfo(UUID.randomUUID().toString()))
                listener?.onVideoAdClosed(info)
            }
        }
    }

    fun destroy() {
        destroyed = true
        isReady = false
    }
}
