/*
 * Bridges the drama SDK's unlock callbacks to a rewarded-video ad request and to what happens
 * after the unlock ends. unlockFlowStart confirms an ad-based unlock straight away. showCustomAd
 * resets the ad state held on homeFragment and hands loading to RewardAdLoadListener, which gets
 * the same callback and a fresh reward flag. unlockFlowEnd clears loadStarted. On success with a
 * logged-in user it runs UnlockNotifyTask on the IO dispatcher; on failure it runs
 * RollbackCoroutine in the fragment's view lifecycle scope. The loadStarted, errorCallbackInvoked
 * and rewardVideoAd fields on the fragment are the state these classes share across calls.
 */
package app.drama

import androidx.lifecycle.lifecycleScope
import cn.ralreza.app.ui.drama.DramaFragmentProvider.DramaHomeFragment
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogger
import analytics.AnalyticsLogger
import app.oaid.AdConfigManager
import app.qrcode2.UserManager as UserSession

/**
 * 短剧解锁监听器
 */
class DramaUnlockListener(
    private val homeFragment: DramaHomeFragment
) : IDJXDramaUnlockListener {

    /**
     * 解锁广告开始调用
     *
     * @param drama 解锁所在短剧
     * @param callback 回调
     */
    override fun showCustomAd(drama: DJXDrama, callback: IDJXDramaUnlockListener.CustomAdCallback) {
        AnalyticsLogger.i("DramaHomeFragment", "=== showCustomAd 开始 ===")
        AnalyticsLogger.i("DramaHomeFragment", "dramaId: ${drama.id}, activity: ${homeFragment.activity}")

        // A second call while a load is in flight returns without touching its callback, so only
        // the first request's listener answers the SDK. The load error paths and unlockFlowEnd
        // clear this flag.
        if (homeFragment.loadStarted) {
            AnalyticsLogger.w("DramaHomeFragment", "广告正在加载中，忽略重复调用")
            return
        }

        val activity = homeFragment.activity
        // Without an activity no ad can be created, so the SDK is told of failure at once.
        // loadStarted has not been set yet, so it needs no reset.
        if (activity == null) {
            AnalyticsLogger.e("DramaHomeFragment", "activity is null，无法加载广告")
            callback.onError()
            return
        }

        // Resets per-request state before loading: the old ad is destroyed, and the error guard,
        // reward flag and rewardTransId are cleared.
        homeFragment.destroyAd(homeFragment.rewardVideoAd, "加载新广告前销毁旧广告")
        homeFragment.rewardVideoAd = null
        homeFragment.loadStarted = true
        homeFragment.hasNotified = false
        homeFragment.errorCallbackInvoked = false
        homeFragment.rewardTransId = null

        // Each request gets a new holder, which is passed down to the ad listeners, so a reward
        // flag from an earlier ad cannot carry over into this one.
        val rewardGranted = Ref.BooleanRef()

        // 从AdConfigManager获取短剧激励视频广告配置
        val adConfigs = AdConfigManager.cachedItems
            ?: AdConfigManager.loadConfig().let { AdConfigManager.cachedItems }
        // Takes the first entry for which isDramaRewardedAd holds. A null config list, no matching
        // entry or a blank adId all fall through to the fixed literal.
        val adUnitId: String = adConfigs
            ?.firstOrNull { it.isDramaRewardedAd() }
            ?.adId
            ?.takeIf { it.isNotBlank() }
            ?: "YOUR_AD_UNIT_ID"
        AppLogger.d("DramaHomeFragment", "开始加载激励视频广告，adUnitId: $adUnitId")

        // The ad native is bound to the activity checked above; the listener receives the same
        // activity later to show the ad.
        val adNative = TTAdSdk.getAdManager().createAdNative(activity)
        // A missing current user sends an empty user ID instead of failing the request.
        val builder = AdSlot.Builder().setOrientation(1).setCodeId(adUnitId)
            .setUserID(UserSession.getCurrentUser()?.userId ?: "")
            .setAdLoadType(TTAdLoadType.LOAD)

        adNative.loadRewardVideoAd(
            builder.setMediationAdSlot(
                MediationAdSlot.Builder().setMuted(false).setScenarioId("dj_detail")
                    .setExtraObject("show_adn_load_error_detail", true).build()
            ).build(),
            RewardAdLoadListener(
                homeFragment, callback, adUnitId, activity, rewardGranted
            )
        )
    }

    /**
     * 解锁流程结束回调
     *
     * @param drama       解锁所在短剧
     * @param err         错误码，当为非空时，代表解锁失败
     * @param extraData   额外数据 Map类型
     */
    override fun unlockFlowEnd(drama: DJXDrama, err: IDJXDramaUnlockListener.UnlockErrorStatus?, extraData: Map<Any, Any>?) {
        AppLogger.i("DramaHomeFragment", "解锁流程结束 dramaId=${drama.id}, err=$err")
        homeFragment.loadStarted = false
        // Guests skip the backend notification. The task runs in a new IO scope that is not tied
        // to the fragment, so it is not cancelled when the fragment's view goes away.
        if (err == null) {
            if (!UserSession.isLoggedIn()) {
                AppLogger.i("DramaUnlock", "User not logged in, skip notifying backend")
                return
            }
            CoroutineScope(Dispatchers.IO).launch {
                UnlockNotifyTask(homeFragment).run()
            }
        } else if (homeFragment.view != null && homeFragment.isAdded) {
            homeFragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                RollbackCoroutine(homeFragment).run()
            }
        }
    }

    /**
     * 解锁流程发起回调
     *
     * @param drama       解锁所在短剧
     * @param callback    回调
     * @param extraData   额外数据 Map类型
     */
    override fun unlockFlowStart(drama: DJXDrama, callback: IDJXDramaUnlockListener.UnlockCallback, extraData: Map<Any, Any>?) {
        AppLogger.i("DramaHomeFragment", "解锁流程开始 dramaId=${drama.id}")
        // Confirms an ad-based unlock for this drama at once, without asking the user; the
        // remaining arguments are fixed values.
        callback.onConfirm(DJXDramaUnlockInfo(drama.id, 5, DJXDramaUnlockMethod.METHOD_AD, false, false))
    }
}
