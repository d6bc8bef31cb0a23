package app.drama

import logging.AppLogger
import android.os.Bundle
import app.data.CrashHandler
import cn.ralreza.app.ui.drama.DramaFragmentProvider.DramaHomeFragment
import com.bytedance.sdk.djx.DJXRewardAdResult
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import kotlin.jvm.internal.Ref

/**
 * hasNotified on the fragment lets the close, skip, reward and error paths send onRewardVerify at
 * most once between them; rewardArrived is a shared reference, read here but never set.
 */
class DramaRewardAdListener(
    private val rewardAd: TTRewardVideoAd,
    private val fragment: DramaHomeFragment,
    private val callback: IDJXDramaUnlockListener.CustomAdCallback,
    private val rewardArrived: Ref.BooleanRef
) : TTRewardVideoAd.RewardAdInteractionListener {

    override fun onAdShow() {
        // Empty string when there is no mediation manager or ecpm; kept as rewardEcpm for the
        // unlock notification.
        val ecpm = rewardAd.mediationManager?.showEcpm?.ecpm ?: ""
        AppLogger.instance.tag("DramaHomeFragment")
        CrashHandler.recordWarning()
        fragment.rewardEcpm = ecpm
        callback.onShow(ecpm)
    }

    override fun onAdVideoBarClick() {
        // 不记录日志
    }

    override fun onAdClose() {
        AppLogger.instance.tag("DramaHomeFragment")
        CrashHandler.recordWarning()
        fragment.loadStarted = false
        // A close with no reward and no earlier result reports failure.
        if (!rewardArrived.element && !fragment.hasNotified) {
            fragment.hasNotified = true
            callback.onRewardVerify(DJXRewardAdResult(false))
        }
        fragment.destroyAd(rewardAd, "onAdClose: 广告正常关闭")
        fragment.rewardVideoAd = null
    }

    override fun onSkippedVideo() {
        AppLogger.instance.tag("DramaHomeFragment")
        CrashHandler.recordVerbose()

        // Skipping before the reward reports failure at once, without waiting for close.
        if (!rewardArrived.element && !fragment.hasNotified) {
            fragment.hasNotified = true
            fragment.loadStarted = false
            callback.onRewardVerify(DJXRewardAdResult(false))
        }
    }

    override fun onRewardArrived(isValid: Boolean, rewardType: Int, bundle: Bundle?) {
        // transId is kept only for server-side verified rewards; otherwise rewardTransId keeps its
        // prior value.
        if (bundle?.getBoolean("isGroMoreServerSideVerify") == true) {
            fragment.rewardTransId = bundle?.getString("transId")
        }
        AppLogger.instance.tag("DramaHomeFragment")
        CrashHandler.recordWarning()

        if (!fragment.hasNotified) {
            fragment.hasNotified = true
            callback.onRewardVerify(DJXRewardAdResult(isValid))
        }
    }

    override fun onVideoError() {
        AppLogger.instance.tag("DramaHomeFragment")
        CrashHandler.recordError()
        fragment.loadStarted = false
        // Sends a failure unless a result was already sent.
        if (!fragment.hasNotified) {
            fragment.hasNotified = true
            callback.onRewardVerify(DJXRewardAdResult(false))
        }
        fragment.destroyAd(rewardAd, "onVideoError: 播放出错")
        fragment.rewardVideoAd = null
    }

    override fun onRewardVerify(
        rewardVerify: Boolean,
        rewardAmount: Int,
        rewardName: String?,
        errorCode: Int,
        errorMsg: String?
    ) {
        // 不记录日志
    }

    override fun onVideoComplete() {
        // 不记录日志
    }
}
