/*
 * After a reward ad closes, reports the task for the GroMore or ToBid slot, using the reward
 * fields that the ad callbacks stored on the controller.
 */
package app.video

import app.qrcode2.UserManager
import cn.ralreza.app.ui.dialog.PointsRewardDialogFragment
import cn.ralreza.app.ui.video.RewardAdSource
import cn.ralreza.app.network.model.AdConfigItem

/** 激励广告完成后上报任务、更新积分并弹出奖励弹窗，然后进入冷却 */
suspend fun RewardAdCoroutine(source: RewardAdSource, controller: VideoRewardEntranceController, placementId: String?) {
    val adType = if (source == RewardAdSource.GROMORE) AdConfigItem.TYPE_GROMORE_SLOT_B else AdConfigItem.TYPE_TOBID_SLOT_C
    controller.repository.completeShortVideoTask(
        adType.toInt(), controller.rewardEcpm, placementId, controller.rewardNetworkName, controller.rewardTransId
    ).onSuccess {
        UserManager.updatePoints(it.amountCurrent, it.amountCost)
        val change = it.changeAmount ?: 0
        val fragment = controller.fragment
        // The dialog shows only for a positive change while the fragment is attached and its state
        // is unsaved, since a fragment transaction after state save throws.
        if (change > 0 && fragment.isAdded && !fragment.childFragmentManager.isStateSaved) {
            PointsRewardDialogFragment.newInstance(change).show(fragment.childFragmentManager, "points_reward")
        }
    }.onFailure {
        controller.apiFailed = true
    }
    // Cooldown and state reset run whether the report succeeded or failed.
    controller.startCooldown()
    controller.clearAdState()
}
