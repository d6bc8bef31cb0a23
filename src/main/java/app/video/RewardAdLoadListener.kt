/*
 * Loads a GroMore reward ad and shows it once it is cached and ready. A valid reward fills the
 * entrance controller's reward fields, and closing the ad passes on the rewarded flag. Any load,
 * readiness, playback or show failure is reported to CrashManager and sent to the controller's
 * failure path.
 */
package app.video

import android.app.Activity
import android.os.Bundle
import cn.ralreza.app.ui.video.RewardAdSource
import cn.ralreza.app.ui.video.VideoRewardAdException
import cn.ralreza.crash.CrashManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

/** GroMore B 激励广告：加载完成后展示，奖励信息交给入口控制器 */
class RewardAdLoadListener(
    private val adUnitId: String,
    private val controller: VideoRewardEntranceController,
    private val activity: Activity
) : TTAdNative.RewardVideoAdListener {

    override fun onError(code: Int, message: String?) = fail("GM_LoadFailed", "code=$code, msg=$message")

    /**
     * Showing waits for the cached callback that carries the ad; the load callback and the
     * no-argument cached callback do nothing.
     */
    override fun onRewardVideoAdLoad(rewardVideoAd: TTRewardVideoAd?) {}

    override fun onRewardVideoCached() {}

    override fun onRewardVideoCached(rewardVideoAd: TTRewardVideoAd?) {
        // A null ad, or one whose mediation manager is not ready, fails as GM_NotReady instead of
        // being shown.
        val ad = rewardVideoAd?.takeIf { it.mediationManager.isReady } ?: return fail("GM_NotReady", "ad not ready")
        // The flag is local to each cached ad, so a reward from one ad never carries into another
        // ad's close.
        var rewarded = false
        ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {}
            override fun onAdVideoBarClick() {}
            override fun onVideoComplete() {}
            override fun onSkippedVideo() {}
            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, errorCode: Int, errorMsg: String?) {}

            override fun onRewardArrived(isValid: Boolean, rewardType: Int, bundle: Bundle?) {
                // An invalid reward leaves rewarded false, so closing reports no reward.
                if (!isValid) return
                rewarded = true
                val ecpmInfo = ad.mediationManager.showEcpm
                controller.adReady = true
                controller.placementId = adUnitId
                controller.rewardEcpm = ecpmInfo?.ecpm
                controller.rewardTransId = bundle?.getString("transId")
                controller.rewardNetworkName = ecpmInfo?.sdkName
            }

            override fun onVideoError() {
                // Both a video error and a close destroy the mediation manager before the
                // controller is told.
                ad.mediationManager.destroy()
                fail("GM_VideoError", "video error")
            }

            override fun onAdClose() {
                ad.mediationManager.destroy()
                controller.onAdClosed(rewarded, RewardAdSource.GROMORE)
            }
        })
        try {
            ad.showRewardVideoAd(activity)
        } catch (e: Exception) {
            // A null exception message becomes an empty detail.
            fail("GM_ShowFailed", e.message ?: "")
        }
    }

    private fun fail(type: String, detail: String) {
        try {
            CrashManager.reportException(VideoRewardAdException(type, "adUnit=$adUnitId, $detail"))
        } catch (ignored: Throwable) {
        }
        controller.onAdLoadFailed(RewardAdSource.GROMORE, "$type: $detail")
    }
}
