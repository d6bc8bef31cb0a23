/*
 * Runnable that ends the splash. Mode 0 navigates to main only while isAdShown is still false, and
 * any other mode navigates unconditionally.
 */
package app.splash.callback

import logging.AppLogger
import cn.ralreza.app.ui.splash.SplashActivity

class SplashTimeoutRunnable(
    private val activity: SplashActivity,
    // 0：开屏广告超时检查；其他：直接进入主页
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> if (!activity.isAdShown) {
                AppLogger.w("SplashActivity") { "开屏广告超时，跳转主页面" }
                activity.navigateToMain()
            }
            else -> activity.navigateToMain()
        }
    }
}
