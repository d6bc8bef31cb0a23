/*
 * Hosts the drama SDK's home widget inside a fragment and manages its loading and error states.
 * When the view is created, a loading state is shown. If the drama SDK has already started,
 * createWidget builds the widget into flContainer; otherwise retryLoad reads the ad and drama SDK
 * flags and then shows a message, restarts the SDK or rebuilds the widget. A failed build is
 * reported to CrashManager and offers a retry through stateView. While the fragment is visible the
 * status bar is black; onPause resets it. Hidden, visible, pause and resume changes are forwarded
 * to the widget's own fragment, and onDestroyView destroys the reward ad and the widget.
 */
package cn.ralreza.app.ui.drama

import applog.AppLogger
import app.drama.DramaAdListener
import app.drama.DramaUnlockListener
import logsink.LogSink
import logutil.LogUtil
import app.network.coroutine.PointsRepository

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import cn.ralreza.ad.ToBidAdInitializer
import cn.ralreza.ad.drama.DramaManager
import cn.ralreza.app.R
import cn.ralreza.app.ui.common.StateView
import cn.ralreza.crash.CrashManager

import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode
import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.gyf.immersionbar.ImmersionBar

import kotlinx.coroutines.launch

class DramaFragmentProvider {
    class DramaHomeFragment : Fragment() {

        /**
         * Set by createWidget and destroyed in onDestroyView; the lifecycle overrides forward to
         * its fragment only while it is non-null.
         */
        var widget: IDJXWidget? = null
        var stateView: StateView? = null
        val repository = PointsRepository()

        var loadStarted = false

        var rewardVideoAd: TTRewardVideoAd? = null

        var rewardTransId: String? = null

        var hasNotified = false
        var errorCallbackInvoked = false
        var adShowing = false

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View = inflater.inflate(R.layout.fragment_drama_home, container, false)
            .apply {
                findViewById<View>(R.id.flContainer)
                // stateView is the only view reference kept; it is nulled in onDestroyView, so
                // later error handling finds null and only logs.
                stateView = findViewById(R.id.loadingView)
            }

        /**
         * 设置黑色状态栏
         */
        fun setStatusBarBlack() {
            // Bound to this fragment; the black bar with light icons is reapplied whenever the
            // fragment becomes visible or resumes, because onPause resets it.
            with(ImmersionBar.with(this)) {
                statusBarColor(android.R.color.black)
                statusBarDarkFont(false)
                init()
            }
        }

        var rewardEcpm: String = ""

        /**
         * 记录已销毁的广告对象（集合避免重复销毁）
         */
        val destroyedAds = mutableSetOf<TTRewardVideoAd>()

        /**
         * 销毁广告对象，已销毁过的广告直接跳过
         */
        fun destroyAd(ad: TTRewardVideoAd?, reason: String) {
            // A null ad is ignored. An ad is added to destroyedAds only after destroy returns, so
            // an ad whose destroy threw is not recorded and may be attempted again; membership
            // uses the ad's equals and hashCode.
            if (ad == null) return
            if (destroyedAds.contains(ad)) {
                // 广告已销毁，跳过重复销毁
                AppLogger.instance.tag("DramaHomeFragment")
                LogSink.debug()
                return
            }
            try {
                // 销毁广告对象
                AppLogger.instance.tag("DramaHomeFragment")
                LogSink.debug()
                ad.mediationManager?.destroy()
                destroyedAds.add(ad)
            } catch (e: Exception) {
                // 销毁广告失败
                AppLogger.instance.tag("DramaHomeFragment")
                LogSink.error()
            }
        }

        /**
         * 创建短剧首页Widget并放入容器
         */
        fun createWidget() {
            try {
                // These checks run before requireContext, which throws on a detached fragment;
                // throwing here routes the case into the catch below, which then skips the error
                // view because the fragment is not added.
                if (!isAdded || context == null) {
                    // Fragment已detached，跳过短剧Widget初始化
                    AppLogger.instance.tag("DramaHomeFragment")
                    LogSink.warn()
                    throw IllegalStateException("Fragment not attached to context")
                }
                // Unlock events go to a DramaUnlockListener holding this fragment, ad events go to
                // DramaAdListener, and the favourite, like and more buttons are hidden.
                val config = DJXDramaDetailConfig.obtain(DJXDramaUnlockAdMode.MODE_SPECIFIC, 5, DramaUnlockListener(this))
                config.adListener(DramaAdListener())
                config.hideFavorButton(true)
                config.hideLikeButton(true)
                config.hideMore(true)
                config.infiniteScrollEnabled(true)
                val params = DJXWidgetDramaHomeParams.obtain(config).showBackBtn(false)
                    .showPageTitle(false)
                val densityContext = requireContext()
                val barContext = requireContext()
                // 状态栏高度（px）换算为dp作为顶部偏移
                val identifier = barContext.resources.getIdentifier("status_bar_height", "dimen", "android")
                val statusBarHeight =
                    if (identifier > 0) barContext.resources.getDimensionPixelSize(identifier).toFloat() else 0f
                // The top offset is the status bar height converted from px to dp and rounded to
                // nearest: 72 px at density 3.0 gives 24 + 0.5 = 24.5, truncated to 24, and 63 px
                // at 2.75 gives about 22.9 + 0.5, so 23. If the dimen is not found the offset is
                // 0.
                val homeParams = params.setTopOffset(
                    (statusBarHeight / densityContext.resources.displayMetrics.density + 0.5f).toInt()
                )
                val homeWidget = DJXSdk.factory().createDramaHome(homeParams)
                widget = homeWidget
                if (homeWidget != null) {
                    // commitNowAllowingStateLoss installs the child fragment synchronously, so the
                    // loading view is hidden only once the widget is in place, and the commit does
                    // not throw if state was already saved.
                    childFragmentManager.beginTransaction().replace(R.id.flContainer, homeWidget.fragment)
                        .commitNowAllowingStateLoss()
                    stateView?.visibility = View.GONE
                    // 短剧首页加载成功
                    AppLogger.instance.tag("DramaHomeFragment")
                    LogSink.info()
                    return
                }
                // No widget from the factory is a failure like the others, so the error view offers
                // a retry.
                throw IllegalStateException("DramaHome widget not created")
            } catch (e: Exception) {
                // 短剧Widget初始化失败
                AppLogger.instance.tag("DramaHomeFragment")
                LogSink.error()
                // The report records whether the SDK started and the attach state, so
                // detached-fragment failures can be told apart from SDK failures.
                val detail = StringBuilder("DramaHome init failed, sdkStarted=").append(DJXSdk.isStartSuccess())
                    .append(", free=5, unlock=5, isAdded=").append(isAdded).append(", hasContext=")
                    .append(context != null).toString()
                // The report is wrapped so that a failure inside CrashManager cannot escape and
                // keep the error view from appearing.
                try {
                    CrashManager.reportException(DramaInitException("$detail, cause=${e.message}", e))
                } catch (t: Throwable) {
                    // 上报失败时忽略
                }
                // A retry button is offered only while the fragment is attached and still holds
                // its stateView; each retry goes back through retryLoad.
                if (isAdded && context != null) {
                    val view = stateView
                    if (view != null) {
                        view.showError("加载失败", "网络开小差了，请稍后重试", onRetry = { retryLoad() })
                        return
                    }
                }
                // Fragment已detached或stateView为null，跳过显示错误UI
                AppLogger.instance.tag("DramaHomeFragment")
                LogSink.warn()
            }
        }

        /**
         * 重试短剧加载：先检查各SDK初始化状态，再决定重新启动或重新创建Widget
         */
        fun retryLoad() {
            // The flags are checked in order. While either ad SDK is still initializing, the error
            // is retryable. A failed ad SDK or an uninitialized drama SDK shows an error with a
            // null onRetry, so no retry is offered. Only an initialized drama SDK goes on to start
            // or to createWidget.
            val initializer = ToBidAdInitializer
            val toBidInitializing = initializer.isToBidInitializing
            val gromoreInitializing = initializer.isGromoreInitializing
            val toBidInitialized = initializer.isToBidInitialized
            val gromoreInitialized = initializer.isGromoreInitialized
            val manager = DramaManager
            val initialized = manager.isInitialized()
            val startSuccess = manager.isStartSuccess()
            LogUtil.d(
                "DramaHomeFragment",
                "开始重试短剧加载 - toBidIniting=$toBidInitializing, gromoreIniting=$gromoreInitializing" +
                    ", toBid=$toBidInitialized, gromore=$gromoreInitialized, dramaInit=$initialized" +
                    ", dramaStarted=$startSuccess"
            )
            // While either ad SDK is still initializing, an error view offers a retry for once it
            // has finished.
            if (toBidInitializing || gromoreInitializing) {
                LogUtil.i("DramaHomeFragment", "SDK正在初始化中，等待初始化完成")
                stateView?.showError("加载失败", "初始化中，请稍后重试", onRetry = { retryLoad() })
                return
            }
            // Because ToBid is checked first, a ToBid failure is the one reported even when
            // Gromore also failed.
            if (!toBidInitialized) {
                LogUtil.e("DramaHomeFragment", "ToBid SDK初始化失败，需要重启应用")
                stateView?.showError("加载失败", "初始化异常，请重启应用后重试", null)
            } else if (!gromoreInitialized) {
                LogUtil.e("DramaHomeFragment", "Gromore初始化失败: " + (initializer.gromoreInitError ?: ""))
                stateView?.showError("加载失败", "初始化异常，请重启应用后重试", null)
            } else if (initialized) {
                if (!startSuccess) {
                    LogUtil.i("DramaHomeFragment", "短剧SDK已初始化但未启动，尝试重新启动")
                    // The start callback ignores both of its arguments and always calls
                    // createWidget, which reports and shows its own error if the SDK still cannot
                    // build the widget.
                    manager.start { _, _ -> createWidget() }
                    return
                }
                LogUtil.i("DramaHomeFragment", "短剧SDK已就绪，重新创建Widget")
                createWidget()
            } else {
                LogUtil.w("DramaHomeFragment", "短剧SDK未初始化（异常状态）")
                stateView?.showError("加载失败", "服务未就绪，请重启应用后重试", null)
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // 初始化时立即显示加载状态
            stateView?.showLoading("短剧加载中...")

            // Launched in the fragment's lifecycleScope, so it is cancelled if the fragment is
            // destroyed first. An already started SDK goes straight to createWidget; otherwise
            // retryLoad chooses the message or restarts the SDK.
            lifecycleScope.launch {
                // 短剧SDK就绪后创建Widget，否则走重试流程
                if (DramaManager.isStartSuccess()) createWidget() else retryLoad()
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // The ad is destroyed before destroyedAds is cleared, so the duplicate check still
            // applies to this call; clearing afterwards leaves an empty set for the next view.
            destroyAd(rewardVideoAd, "onDestroyView: Fragment销毁")
            rewardVideoAd = null
            destroyedAds.clear()
            loadStarted = false
            rewardEcpm = ""
            rewardTransId = null
            // Widget destruction is guarded so that an SDK exception cannot keep the references
            // below from being cleared.
            try {
                widget?.destroy()
                // 短剧Widget销毁完成
                AppLogger.instance.tag("DramaHomeFragment")
                LogSink.debug()
            } catch (e: Exception) {
                // 短剧Widget销毁异常
                AppLogger.instance.tag("DramaHomeFragment")
                LogSink.error()
            }
            widget = null
            stateView = null
        }

        /**
         * The widget's fragment is a child inside flContainer, so visibility changes are forwarded
         * to it explicitly; becoming visible again also restores the black status bar.
         */
        override fun onHiddenChanged(hidden: Boolean) {
            super.onHiddenChanged(hidden)
            if (!hidden) {
                setStatusBarBlack()
            }
            widget?.fragment?.onHiddenChanged(hidden)
        }

        /**
         * Handles visibility the same way as onHiddenChanged, this time for visibility reported
         * through the user-visible hint.
         */
        override fun setUserVisibleHint(isVisibleToUser: Boolean) {
            super.setUserVisibleHint(isVisibleToUser)
            // 显示时设置黑色状态栏
            if (isVisibleToUser) {
                setStatusBarBlack()
            }
            widget?.fragment?.setUserVisibleHint(isVisibleToUser)
        }

        override fun onPause() {
            super.onPause()
            // On pause the status bar is set to colour int 0, which is fully transparent, with
            // dark icons, undoing setStatusBarBlack.
            with(ImmersionBar.with(this)) {
                statusBarColorInt(0)
                statusBarDarkFont(true)
                init()
            }
            widget?.fragment?.onPause()
        }

        override fun onResume() {
            super.onResume()
            // The black bar is reapplied before the widget's fragment is resumed.
            setStatusBarBlack()
            widget?.fragment?.onResume()
        }

    }
}
