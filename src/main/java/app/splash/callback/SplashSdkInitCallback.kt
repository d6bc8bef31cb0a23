/*
 * Called as a no-argument function when the ad SDK finishes initialising. It logs which path
 * triggered it, using mode, and then starts loading the splash ad.
 */
package app.splash.callback

import logging.AppLogger
import cn.ralreza.app.ui.splash.SplashActivity

class SplashSdkInitCallback(
    private val activity: SplashActivity,
    // 0：启动时 SDK 初始化完成；其他：隐私同意后 SDK 初始化完成
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> AppLogger.d("SplashActivity") { "广告SDK初始化完成，开始加载开屏广告" }
            else -> AppLogger.d("SplashActivity") { "隐私同意后SDK初始化完成，开始加载开屏广告" }
        }
        activity.loadSplashAd()
    }
}
