/*
 * Relays splash ad events to SplashActivity by reading and setting its flags and calling its
 * methods. The load, show and failure handlers do nothing more once the activity has navigated to
 * main or is finishing. A load or show failure falls back to ensureMinimumSplashDuration. Closing
 * the ad navigates to main.
 */
package app.splash.callback

import logging.AppLogger
import cn.ralreza.ad.model.AdListener
import cn.ralreza.ad.model.AdType
import cn.ralreza.app.ui.splash.SplashActivity

class SplashAdListener(
    private val activity: SplashActivity
) : AdListener {
    override fun onAdLoaded(adType: AdType) {
        // Callbacks can still arrive after the splash has moved on. In that case this handler and
        // the other guarded ones stop early and at most log a warning.
        if (activity.isNavigatedToMain || activity.isFinishing) {
            AppLogger.w("SplashActivity") { "开屏广告加载成功，但Activity已结束，忽略" }
            return
        }

        AppLogger.d("SplashActivity") { "开屏广告加载成功" }
    }

    override fun onAdShown(adType: AdType) {
        if (activity.isNavigatedToMain || activity.isFinishing) {
            AppLogger.w("SplashActivity") { "开屏广告显示成功，但Activity已结束，忽略" }
            return
        }
        
        AppLogger.d("SplashActivity") { "开屏广告显示成功" }
        // Setting isAdShown makes a mode-0 SplashTimeoutRunnable skip navigation if it still runs.
        activity.isAdShown = true
        activity.binding.splashAdContainer.visibility = android.view.View.VISIBLE
        // Passing null clears every pending runnable and message on the activity's handler, so
        // nothing already queued there runs once the ad is on screen.
        activity.handler.removeCallbacksAndMessages(null)
    }

    override fun onAdFailedToLoad(adType: AdType, error: String) {
        if (activity.isNavigatedToMain || activity.isFinishing) {
            return
        }
        
        AppLogger.w("SplashActivity") { "开屏广告加载失败: $error" }
        // Because the ad will not appear, the activity's minimum-duration logic decides when to
        // leave the splash.
        activity.ensureMinimumSplashDuration()
    }

    override fun onAdFailedToShow(adType: AdType, error: String) {
        if (activity.isNavigatedToMain || activity.isFinishing) {
            return
        }
        
        AppLogger.w("SplashActivity") { "开屏广告显示失败: $error" }
        activity.ensureMinimumSplashDuration()
    }

    override fun onAdClicked(adType: AdType) {
        AppLogger.i("UserAction") { "开屏广告点击: " }
    }

    override fun onAdClosed(adType: AdType) {
        // 只有在尚未进入主页且页面未结束时才进入主页
        if (!activity.isNavigatedToMain && !activity.isFinishing) {
            AppLogger.d("SplashActivity") { "开屏广告关闭" }
            activity.navigateToMain()
        } else {
            AppLogger.w("SplashActivity") { "开屏广告关闭，但Activity已结束，忽略" }
        }
    }
}
