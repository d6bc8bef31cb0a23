/*
 * Routes clicks from several screens through one listener. The action number chooses the
 * behaviour, and the target must be the matching object, because each branch casts it with as and
 * a mismatch throws ClassCastException. Most actions close a screen or dialog, retry a state view,
 * or open youth mode. Action 4 drives the reward-video entrance: it checks lock and cooldown on
 * the controller, picks GroMore or ToBid, and resets earlier reward fields. It then starts the
 * load, and if the load cannot start, it clears ad state and begins a cooldown.
 */
package app.ui.callbacks

import android.content.Intent
import android.view.View

import cn.ralreza.ad.AdManager
import cn.ralreza.ad.ToBidAdInitializer
import cn.ralreza.app.ui.cardwallet.CardWalletActivity
import cn.ralreza.app.ui.common.StateView
import cn.ralreza.app.ui.dialog.PointsRewardDialogFragment
import cn.ralreza.app.ui.points.PointsBillActivity
import cn.ralreza.app.ui.video.RewardAdSource
import cn.ralreza.app.ui.video.VideoRewardAdException
import cn.ralreza.app.ui.webview.AgreementWebViewActivity
import cn.ralreza.app.ui.webview.BridgeWebViewActivity
import cn.ralreza.app.ui.youthmode.YouthModeActivity
import cn.ralreza.app.ui.youthmode.YouthModeBlockedFragment
import cn.ralreza.crash.CrashManager

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot

import kotlin.jvm.internal.Ref

import adcallback.ToBidRewardCallback
import analytics.AnalyticsLogger
import app.data.CompositeHandler
import app.oaid.AdConfigManager
import app.qrcode2.UserManager
import app.video.RewardAdLoadListener
import app.video.VideoRewardEntranceController
import logging.AppLogger

/**
 * This tag is shared by every log and analytics call in the reward-entrance branch.
 */
private const val TAG = "VideoRewardEntrance"

// One click listener for several screens; action picks the behaviour.
class ViewClickDispatcher(
    val action: Int,
    val target: Any?
) : View.OnClickListener {

    /**
     * The view argument is never read. Everything comes from the action and target fixed at
     * construction.
     */
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                (target as CardWalletActivity).finish()
            }
            // If onRetry is null, the ?. call skips it and the click does nothing.
            1 -> {
                (target as StateView).onRetry?.invoke()
            }
            2 -> {
                (target as PointsRewardDialogFragment).dismiss()
            }
            3 -> {
                (target as PointsBillActivity).finish()
            }
            4 -> {
                val controller = target as VideoRewardEntranceController
                // checkSessionHour runs before any of the controller's counters are logged or
                // tested below.
                controller.checkSessionHour()
                AnalyticsLogger.logEvent(
                    TAG, "用户点击广告入口，gmCount=${controller.gmShowCount}, apiFailed=${controller.apiFailed}"
                )
                // A hidden entrance ignores the click entirely, with no toast, no load and no
                // cooldown change.
                if (controller.shouldHide()) {
                    AnalyticsLogger.logInfo(TAG, "入口已锁定，忽略点击")
                    return
                }
                // Any positive remaining cooldown blocks the click with a toast, while zero lets
                // it through.
                if (controller.cooldownRemaining > 0) {
                    AnalyticsLogger.logInfo(TAG, "处于冷却期，忽略点击")
                    controller.showToast("奖励倒计时中")
                    return
                }
                val hasAds = VideoRewardEntranceController.isAdAvailable()
                // GroMore wins whenever gmShowCount is below 2, whether or not ads are available.
                // With gmShowCount 2 and no ads, ToBid is chosen. With gmShowCount 2 and ads
                // available, ToBid is chosen only if sessionNotShown is true and apiFailed is
                // false; otherwise the source is null.
                val source = when {
                    !hasAds -> if (controller.gmShowCount < 2) RewardAdSource.GROMORE
                             else RewardAdSource.TOBID
                    controller.gmShowCount < 2 -> RewardAdSource.GROMORE
                    !controller.sessionNotShown || controller.apiFailed -> null
                    else -> RewardAdSource.TOBID
                }
                // A null source comes only from the third branch: ads are available, GroMore has
                // shown at least twice, and either the session already showed or the API failed.
                if (source == null) {
                    AnalyticsLogger.logInfo(TAG, "无可展示的广告源")
                    controller.showToast("暂无可展示的激励视频")
                    return
                }
                AnalyticsLogger.logDebug(TAG, "准备加载广告，source=$source")
                // The entrance is hidden and the previous reward fields are reset before any load
                // starts, so no ecpm, transId or placement carries over from an earlier ad.
                controller.hideEntrance()
                controller.adSource = source
                controller.adReady = false
                controller.placementId = null
                controller.rewardEcpm = null
                controller.rewardTransId = null
                controller.rewardNetworkName = null
                val fragment = controller.fragment
                // Each return@start leaves only this run block and falls through to the cleanup
                // and cooldown after it. The plain returns after a load has started leave onClick,
                // so those clicks skip that cleanup.
                run start@{
                    when (source) {
                        RewardAdSource.GROMORE -> {
                            // A detached fragment has no activity. The click then ends with a
                            // toast, cleared state and, after the run block, a cooldown.
                            val activity = fragment.activity
                            if (activity == null) {
                                controller.showToast("页面未就绪")
                                controller.clearAdState()
                                return@start
                            }
                            if (!ToBidAdInitializer.isGromoreInitialized) {
                                controller.showToast("广告服务暂不可用")
                                controller.clearAdState()
                                return@start
                            }
                            // The cached config items are used if present; otherwise the config is
                            // loaded once and the cache is read again. The first GroMore slot B
                            // item supplies the id, and a null or blank id falls back to the
                            // constant string.
                            val adUnitId = run {
                                var adItems = AdConfigManager.cachedItems
                                if (adItems == null) {
                                    AdConfigManager.loadConfig()
                                    adItems = AdConfigManager.cachedItems
                                }
                                adItems?.firstOrNull { it.isGromoreSlotBAd() }?.adId
                            }.takeIf { !it.isNullOrBlank() } ?: "YOUR_GROMORE_AD_UNIT_ID"
                            if (adUnitId.isBlank()) {
                                // GM ad unit not configured
                                AppLogger.withTag(TAG)
                                CompositeHandler.logWarning()
                                controller.clearAdState()
                                return@start
                            }
                            // The native loader is built from the activity, which is non-null by
                            // this point.
                            val ttAdNative = TTAdSdk.getAdManager().createAdNative(activity)
                            // Sound stays on, and the scenario id tags this load as the video-tab
                            // reward.
                            val mediationSlot = MediationAdSlot.Builder()
                                .setMuted(false)
                                .setScenarioId("video_tab_reward")
                                .build()
                            // A signed-out user is sent as an empty user id.
                            val adSlot = AdSlot.Builder()
                                .setOrientation(1)
                                .setAdLoadType(TTAdLoadType.LOAD)
                                .setCodeId(adUnitId)
                                .setUserID(UserManager.getCurrentUser()?.userId ?: "")
                                .setMediationAdSlot(mediationSlot)
                                .build()
                            // GM B ad load started
                            AppLogger.withTag(TAG)
                            CompositeHandler.logWtf()
                            // The listener receives the unit id, controller and activity, and
                            // handles whatever happens once loading finishes.
                            ttAdNative.loadRewardVideoAd(adSlot, RewardAdLoadListener(adUnitId, controller, activity))
                            // Leaving onClick here keeps a started load from being cleared and put
                            // on cooldown below.
                            return
                        }
                        RewardAdSource.TOBID -> {
                            val activity = fragment.activity
                            if (activity == null) {
                                controller.showToast("页面未就绪")
                                controller.clearAdState()
                                return@start
                            }
                            // ToBid readiness is checked on AdManager, not on the GroMore flag
                            // used above.
                            if (!AdManager.isInitialized()) {
                                controller.showToast("广告服务暂不可用")
                                controller.clearAdState()
                                return@start
                            }
                            val adUnitId = run {
                                var adItems = AdConfigManager.cachedItems
                                if (adItems == null) {
                                    AdConfigManager.loadConfig()
                                    adItems = AdConfigManager.cachedItems
                                }
                                // This is the same cache lookup as the GroMore branch, but it
                                // matches the slot C item.
                                adItems?.firstOrNull { it.isToBidSlotCAd() }?.adId
                            }.takeIf { !it.isNullOrBlank() } ?: "YOUR_TOBID_AD_UNIT_ID"
                            if (adUnitId.isBlank()) {
                                // ToBid C ad unit not configured
                                AppLogger.withTag(TAG)
                                CompositeHandler.logWarning()
                                try {
                                    CrashManager.reportException(
                                        VideoRewardAdException(
                                            "ToBid_ConfigEmpty",
                                            "adUnitId is null or blank"
                                        )
                                    )
                                } catch (ignored: Throwable) {
                                    // crash reporting is best-effort
                                }
                                controller.clearAdState()
                                return@start
                            }
                            // A fresh holder is made for each click and handed to the callback, so
                            // no flag from an earlier ad reaches it.
                            val rewardGranted = Ref.BooleanRef()
                            // Unlike the GroMore branch, a missing user is passed as null rather
                            // than an empty string.
                            val userId = UserManager.getCurrentUser()?.userId
                            // ToBid C ad load started
                            AppLogger.withTag(TAG)
                            CompositeHandler.logWtf()
                            // Loading and showing happen in one call. The callback is built with
                            // 6, the unit id, the controller and the fresh holder.
                            AdManager.loadAndShowRewardedAd(
                                activity = activity,
                                adUnitId = adUnitId,
                                userId = userId,
                                listener = ToBidRewardCallback(6, adUnitId, controller, rewardGranted)
                            )
                            return
                        }
                    }
                }
                // Reached only when the ad load could not be started
                AppLogger.withTag(TAG)
                // Any branch that bailed out lands here. Starting the cooldown makes the next
                // click hit the cooldown check until it runs out.
                CompositeHandler.logWarning()
                controller.clearAdState()
                controller.startCooldown()
            }
            5 -> {
                (target as AgreementWebViewActivity).finish()
            }
            6 -> {
                (target as BridgeWebViewActivity).finish()
            }
            else -> {
                // Every action other than 0 to 6 lands here. requireContext throws if the fragment
                // is not attached to a context.
                val context = (target as YouthModeBlockedFragment).requireContext()
                context.startActivity(Intent(context, YouthModeActivity::class.java))
            }
        }
    }
}
