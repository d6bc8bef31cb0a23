// Stand-in for the Pangle/GroMore SDK (not available here): reward video loads answer on the
// main looper; a shown ad plays, rewards (server-side verified, with a trans id) and closes.
// init/start answer on the main looper. A test sets failNextStart / failNextLoad to make the next
// start / load fail.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager
import java.util.UUID

object TTAdSdk {
    @JvmField var failNextStart = false
    @JvmField var failNextLoad = false
    private var config: TTAdConfig? = null

    interface Callback {
        fun success()
        fun fail(code: Int, msg: String?)
    }

    @JvmStatic fun init(context: Context, config: TTAdConfig) { this.config = config }

    @JvmStatic fun start(callback: Callback) = post {
        val ok = config != null && !failNextStart
        failNextStart = false
        if (ok) callback.success() else callback.fail(4000, "start failed")
    }

    @JvmStatic fun getAdManager() = this

    fun createAdNative(context: Context) = TTAdNative()

    internal fun post(block: () -> Unit) { Handler(Looper.getMainLooper()).post(block) }
}

class TTAdConfig private constructor() {
    /**
     * Every setter ignores its argument and build gives an empty config, while Pangle's builder
     * keeps these settings in the config.
     */
    class Builder {
        fun appId(id: String) = this
        fun useMediation(on: Boolean) = this
        fun debug(on: Boolean) = this
        fun supportMultiProcess(on: Boolean) = this
        fun build() = TTAdConfig()
    }
}

class TTAdNative {
    interface RewardVideoAdListener {
        fun onError(code: Int, message: String?)
        fun onRewardVideoAdLoad(rewardVideoAd: TTRewardVideoAd?)
        fun onRewardVideoCached()
        fun onRewardVideoCached(rewardVideoAd: TTRewardVideoAd?)
    }

    fun loadRewardVideoAd(slot: AdSlot, listener: RewardVideoAdListener) = TTAdSdk.post {
        if (TTAdSdk.failNextLoad) {
            TTAdSdk.failNextLoad = false
            listener.onError(-1, "load failed: ${slot.codeId}")
        } else {
            val ad = TTRewardVideoAd()
            listener.onRewardVideoAdLoad(ad)
            listener.onRewardVideoCached()
            listener.onRewardVideoCached(ad)
        }
    }
}

class TTRewardVideoAd {
    val mediationManager = MediationBaseManager()
    private var listener: RewardAdInteractionListener? = null

    interface RewardAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onVideoError()
        fun onSkippedVideo()
        fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, errorCode: Int, errorMsg: String?)
        fun onRewardArrived(isValid: Boolean, rewardType: Int, bundle: Bundle?)
    }

    fun setRewardAdInteractionListener(l: RewardAdInteractionListener) { listener = l }

    /**
     * The activity is not used and nothing is drawn: Pangle plays the video full-screen in it,
     * while here the listener only gets one fixed reward sequence.
     */
    fun showRewardVideoAd(activity: Activity) {
        check(mediationManager.isReady) { "ad not ready" }
        mediationManager.shown = true
        TTAdSdk.post {
            val l = listener ?: return@post
            l.onAdShow()
            l.onVideoComplete()
            l.onRewardVerify(true, 1, "reward", 0, null)
            l.onRewardArrived(true, 0, Bundle().apply {
                putBoolean("isGroMoreServerSideVerify", true)
                putString("transId", UUID.randomUUID().toString())
            })
            l.onAdClose()
        }
    }
}

class AdSlot private constructor(val codeId: String?) {
    /**
     * Only the code id survives build, while Pangle's AdSlot also keeps the other settings.
     */
    class Builder {
        private var codeId: String? = null

        fun setCodeId(id: String) = apply { codeId = id }
        fun setUserID(id: String) = this
        fun setOrientation(orientation: Int) = this
        fun setAdLoadType(type: TTAdLoadType) = this
        fun setMediationAdSlot(slot: MediationAdSlot) = this
        fun build() = AdSlot(codeId)
    }
}

enum class TTAdLoadType { LOAD }
