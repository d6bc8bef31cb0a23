/*
 * Handles the outcome of one rewarded-video ad load and, once the ad is cached, shows it. Every
 * failure path clears loadStarted on the fragment and reports a DramaAdException to CrashManager.
 * These paths are a load error, a null ad, an ad whose mediation manager is not ready, and an
 * exception while showing. Each then calls callback.onError, guarded by the fragment's
 * errorCallbackInvoked flag, which showCustomAd resets. A loaded ad is stored on the fragment.
 * When it is cached, it is stored again, given a DramaRewardAdListener with the same callback and
 * reward flag, and shown on the activity passed in.
 */
package app.drama

import androidx.fragment.app.FragmentActivity
import cn.ralreza.app.ui.drama.DramaAdException
import cn.ralreza.app.ui.drama.DramaFragmentProvider.DramaHomeFragment
import cn.ralreza.crash.CrashManager
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager
import kotlin.jvm.internal.Ref
import logging.AppLogger
import analytics.AnalyticsLogger

/**
 * 激励视频广告加载监听器
 */
class RewardAdLoadListener(
    private val homeFragment: DramaHomeFragment,
    private val callback: IDJXDramaUnlockListener.CustomAdCallback,
    private val adUnitId: String,
    private val activity: FragmentActivity,
    private val rewardGranted: Ref.BooleanRef
) : TTAdNative.RewardVideoAdListener {

    override fun onError(code: Int, message: String?) {
        AppLogger.w("DramaHomeFragment", "广告加载失败: code=$code, message=$message")
        homeFragment.loadStarted = false
        try {
            // Crash reporting is wrapped so that a failure inside it cannot prevent the error
            // callback below.
            CrashManager.reportException(
                DramaAdException(
                    "LoadFailed",
                    "code=$code, msg=${message ?: "null"}, adUnit=$adUnitId"
                )
            )
        } catch (_: Throwable) {}
        // The flag is shared with every other failure path of this request. Whichever path fails
        // first notifies the SDK; later ones only log and report.
        if (!homeFragment.errorCallbackInvoked) {
            homeFragment.errorCallbackInvoked = true
            callback.onError()
        }
    }

    override fun onRewardVideoAdLoad(rewardVideoAd: TTRewardVideoAd?) {
        AppLogger.d("DramaHomeFragment", "广告素材加载成功: ad=$rewardVideoAd")
        // A load that delivers no ad object is handled the same way as onError.
        if (rewardVideoAd == null) {
            AppLogger.w("DramaHomeFragment", "广告对象为null")
            homeFragment.loadStarted = false
            try {
                CrashManager.reportException(
                    DramaAdException(
                        "AdObjectNull",
                        "scene=onRewardVideoAdLoad, reason=ad_object_null, adUnit=$adUnitId"
                    )
                )
            } catch (_: Throwable) {}
            if (!homeFragment.errorCallbackInvoked) {
                homeFragment.errorCallbackInvoked = true
                callback.onError()
            }
            return
        }

        val mediationManager: MediationBaseManager? = rewardVideoAd.mediationManager
        // A null mediation manager counts as ready. Only a manager that exists and reports isReady
        // false marks the ad expired.
        val isExpired = mediationManager != null && !mediationManager.isReady

        if (isExpired) {
            AppLogger.w("DramaHomeFragment", "onRewardVideoAdLoad: 广告对象过期")
            homeFragment.loadStarted = false
            try {
                CrashManager.reportException(
                    DramaAdException(
                        "AdNotReady",
                        "scene=onRewardVideoAdLoad, reason=ad_not_ready, adUnit=$adUnitId"
                    )
                )
            } catch (_: Throwable) {}
            // The expired ad has not been stored on the fragment at this point, so it is destroyed
            // directly here.
            homeFragment.destroyAd(rewardVideoAd, "onRewardVideoAdLoad: 广告过期")
            if (!homeFragment.errorCallbackInvoked) {
                homeFragment.errorCallbackInvoked = true
                callback.onError()
            }
            return
        }

        // This path only stores the ad; showing happens in onRewardVideoCached.
        homeFragment.rewardVideoAd = rewardVideoAd
    }

    /**
     * The no-argument overload does nothing; all handling is in the overload that receives the ad.
     */
    override fun onRewardVideoCached() {}

    override fun onRewardVideoCached(rewardVideoAd: TTRewardVideoAd?) {
        AnalyticsLogger.i("DramaHomeFragment", "广告缓存完成，准备展示")
        if (rewardVideoAd == null) {
            AnalyticsLogger.e("DramaHomeFragment", "缓存的广告对象为null")
            homeFragment.loadStarted = false
            try {
                CrashManager.reportException(
                    DramaAdException(
                        "AdObjectNull",
                        "scene=onRewardVideoCached, reason=ad_object_null, adUnit=$adUnitId"
                    )
                )
            } catch (_: Throwable) {}
            if (!homeFragment.errorCallbackInvoked) {
                homeFragment.errorCallbackInvoked = true
                callback.onError()
            }
            return
        }

        // The same readiness test as in onRewardVideoAdLoad, applied to the object delivered with
        // the cache event.
        val mediationManager: MediationBaseManager? = rewardVideoAd.mediationManager
        val isExpired = mediationManager != null && !mediationManager.isReady

        if (isExpired) {
            AnalyticsLogger.e("DramaHomeFragment", "onRewardVideoCached: 广告对象过期")
            homeFragment.loadStarted = false
            try {
                CrashManager.reportException(
                    DramaAdException(
                        "AdNotReady",
                        "scene=onRewardVideoCached, reason=ad_not_ready, adUnit=$adUnitId"
                    )
                )
            } catch (_: Throwable) {}
            homeFragment.destroyAd(rewardVideoAd, "onRewardVideoCached: 广告过期")
            if (!homeFragment.errorCallbackInvoked) {
                homeFragment.errorCallbackInvoked = true
                callback.onError()
            }
            return
        }

        homeFragment.rewardVideoAd = rewardVideoAd
        // The interaction listener is attached before showRewardVideoAd, so playback events from
        // the show call reach it. It carries this request's callback and reward flag.
        rewardVideoAd.setRewardAdInteractionListener(
            DramaRewardAdListener(
                rewardVideoAd, homeFragment, callback, rewardGranted
            )
        )
        try {
            AnalyticsLogger.i("DramaHomeFragment", "开始展示广告")
            rewardVideoAd.showRewardVideoAd(activity)
        } catch (e: Exception) {
            AppLogger.e("DramaHomeFragment", "广告展示异常")
            homeFragment.loadStarted = false
            try {
                CrashManager.reportException(
                    DramaAdException(
                        "ShowAdException",
                        "scene=showRewardVideoAd, reason=show_exception, error=${e.message}, adUnit=$adUnitId"
                    )
                )
            } catch (_: Throwable) {}
            if (!homeFragment.errorCallbackInvoked) {
                homeFragment.errorCallbackInvoked = true
                // Here onError itself is wrapped too, so an exception thrown by the callback does
                // not escape this catch block.
                try {
                    callback.onError()
                } catch (_: Throwable) {}
            }
        }
    }
}
