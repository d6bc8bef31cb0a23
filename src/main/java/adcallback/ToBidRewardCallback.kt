/*
 * Listens to a ToBid reward ad and feeds the entrance controller. A reward sets the shared flag
 * and fills the controller's placement, eCPM, transaction and network fields, and closing passes
 * that flag on. Load or show failures are reported to CrashManager and then sent to the
 * controller's failure path.
 */
package adcallback

import app.video.VideoRewardEntranceController
import cn.ralreza.ad.model.AdListener
import cn.ralreza.ad.model.AdRewardInfo
import cn.ralreza.ad.model.AdType
import cn.ralreza.app.ui.video.RewardAdSource
import cn.ralreza.app.ui.video.VideoRewardAdException
import cn.ralreza.crash.CrashManager
import kotlin.jvm.internal.Ref

/** ToBid C 激励广告回调：记录奖励信息，关闭后交给入口控制器 */
class ToBidRewardCallback(
    kind: Int,
    private val adUnitId: String,
    private val controller: VideoRewardEntranceController,
    private val rewardGranted: Ref.BooleanRef
) : AdListener {

    override fun onAdFailedToLoad(adType: AdType, error: String) = fail("ToBid_LoadFailed", error)

    override fun onAdFailedToShow(adType: AdType, error: String) = fail("ToBid_ShowFailed", error)

    override fun onAdShown(adType: AdType) {
        // ToBid C 每个 session 只展示一次
        controller.sessionNotShown = false
    }

    override fun onRewardEarned(adType: AdType, adRewardInfo: AdRewardInfo) {
        rewardGranted.element = true
        controller.adReady = true
        // A blank placement id from the SDK falls back to the ad unit id this callback was built
        // with.
        controller.placementId = adRewardInfo.placementId.ifBlank { adUnitId }
        controller.rewardEcpm = adRewardInfo.ecpm
        controller.rewardTransId = adRewardInfo.transId
        controller.rewardNetworkName = adRewardInfo.networkName
    }

    override fun onAdClosed(adType: AdType) = controller.onAdClosed(rewardGranted.element, RewardAdSource.TOBID)

    private fun fail(type: String, error: String) {
        // Any Throwable from reporting is swallowed, so the controller still hears of the failure.
        try {
            CrashManager.reportException(VideoRewardAdException(type, "adUnit=$adUnitId, error=$error"))
        } catch (ignored: Throwable) {
        }
        controller.onAdLoadFailed(RewardAdSource.TOBID, "$type: $error")
    }
}
