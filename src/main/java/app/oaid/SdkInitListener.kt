/*
 * Receives the ad SDK initialization result and, while holding SdkInitManager.lock, sets
 * SdkInitManager.status and drains SdkInitManager.callbacks. Both outcomes run every waiting
 * callback, so callbacks must read status to tell success from failure.
 */
package app.oaid

import cn.ralreza.ad.ToBidAdInitializer
import logging.AppLogger
import app.data.CompositeHandler

/**
 * 广告 SDK 初始化结果监听器
 *
 * 回调在 [SdkInitManager.lock] 上同步，
 * 状态赋值与通知等待回调在同一临界区内完成。
 */
class SdkInitListener : ToBidAdInitializer.InitializationListener {

    override fun onSuccess() {
        synchronized(SdkInitManager.lock) {
            SdkInitManager.status = InitStatus.INITIALIZED
            val toNotify = SdkInitManager.callbacks
            AppLogger.t("SdkInitManager").i(
                CompositeHandler.logWtf(),
                "广告SDK初始化成功，通知${toNotify.size}个等待回调",
            )
            // The list is copied and cleared before the callbacks run, still inside the lock, so
            // each queued callback fires once per result.
            val snapshot = toNotify.toList()
            toNotify.clear()
            snapshot.forEach { it() }
        }
    }

    override fun onFailure(error: String) {
        synchronized(SdkInitManager.lock) {
            SdkInitManager.status = InitStatus.NOT_INITIALIZED
            val toNotify = SdkInitManager.callbacks
            AppLogger.t("SdkInitManager").w(
                CompositeHandler.logWarning(),
                "广告SDK初始化失败: $error，通知${toNotify.size}个等待回调",
            )
            val snapshot = toNotify.toList()
            toNotify.clear()
            snapshot.forEach { it() }
        }
    }
}
