/*
 * Singleton that sets up the DP short-video SDK once and then starts it. It configures debug mode,
 * a privacy controller that always reports normal (non-teenager) mode, and a toast controller that
 * shows SDK messages as system toasts. Two flags hold the shared state: isInitialized is set once
 * DPSdk.init returns, and isStarted is set from the start callback. initialize calls start itself,
 * and start refuses to run until initialize has succeeded.
 */
package cn.ralreza.ad.video

import logger.AppLogger
import analytics.AnalyticsLogger
import app.data.CompositeHandler
import android.app.Application
import android.content.Context
import android.util.Log
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPSdkConfig
import com.bytedance.sdk.dp.IDPPrivacyController

object VideoManager {

    private const val TAG = "VideoManager"
    
    @Suppress("SpellCheckingInspection")
    const val SDK_CONFIG_FILE = "SDK_Setting_5756217.json"

    /**
     * Set only after DPSdk.init returns without throwing, so a failed init leaves it false and a
     * later initialize call tries again.
     */
    private var isInitialized = false
    /**
     * Takes the success value from the SDK start callback, so a failed start leaves it false and a
     * later start call retries.
     */
    private var isStarted = false

    /**
     * 初始化短视频SDK
     */
    fun initialize(context: Context, debugMode: Boolean = false) {
        AnalyticsLogger.logDebug(TAG, "开始初始化短视频SDK, debugMode=$debugMode")
        Log.d(TAG, "开始初始化短视频SDK, debugMode=$debugMode")
        
        // A repeat call returns here without calling start again, so after a failed start the
        // caller must call start directly.
        if (isInitialized) {
            AnalyticsLogger.logWarning(TAG, "短视频SDK已初始化，跳过")
            return
        }

        try {
            // Any other context is replaced by its applicationContext; if that is not an
            // Application, the cast throws and the catch below logs the failure.
            val app = if (context is Application) context else context.applicationContext as Application
            AnalyticsLogger.logDebug(TAG, "创建短视频SDK配置...")
            val config = DPSdkConfig.Builder()
                .debug(debugMode)
                .disableABTest(false)
                .newUser(true)
                .build()
            
            // 设置隐私控制器
            config.setPrivacyController(object : IDPPrivacyController() {
                override fun isTeenagerMode(): Boolean {
                    // true: 青少年模式，false: 正常模式
                    return false
                }
            })
            
            // 设置Toast控制器，使用系统Toast显示SDK的toast消息
            config.setToastController(object : com.bytedance.sdk.dp.IDPToastController() {
                // Returns true even when nothing is shown (null context or empty message), so
                // every SDK toast counts as handled here.
                override fun onToast(context: Context?, msg: String?, type: com.bytedance.sdk.dp.DPToastType?): Boolean {
                    if (context != null && !msg.isNullOrEmpty()) {
                        android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show()
                    }
                    // 返回 true 表示已处理该 toast
                    return true
                }
            })
            
            AnalyticsLogger.logDebug(TAG, "调用DPSdk.init, 配置文件: $SDK_CONFIG_FILE")
            // isInitialized is set only after this call returns, so an exception here leaves the
            // manager uninitialized.
            DPSdk.init(app, SDK_CONFIG_FILE, config)
            isInitialized = true
            AnalyticsLogger.logInfo(TAG, "短视频SDK初始化成功")

            // 初始化后自动启动 SDK
            start()
        } catch (e: Exception) {
            AppLogger.handler.setLogTag(TAG)
            CompositeHandler.logError("短视频SDK初始化失败: ${e.message}", e)
        }
    }

    /**
     * 检查是否已初始化
     */
    fun isInitialized(): Boolean = isInitialized

    /**
     * 短视频SDK是否已启动成功
     */
    fun isStartSuccess(): Boolean = isStarted && DPSdk.isStartSuccess()

    /**
     * 启动短视频SDK（调用DPSdk.start()）
     */
    fun start(callback: ((Boolean, String?) -> Unit)? = null) {
        // Precondition: initialize must have succeeded first; otherwise the callback gets (false,
        // "SDK未初始化") and the SDK is not touched.
        if (!isInitialized) {
            AppLogger.handler.setLogTag(TAG)
            CompositeHandler.logWarning()
            callback?.invoke(false, "SDK未初始化")
            return
        }
        // A start that already succeeded is not repeated; the callback gets (true, "已启动").
        if (isStarted) {
            AppLogger.handler.setLogTag(TAG)
            CompositeHandler.logVerbose()
            callback?.invoke(true, "已启动")
            return
        }
        try {
            // The result arrives later through this lambda, which updates isStarted before it
            // invokes the caller's callback, so that callback already sees the new state.
            DPSdk.start { success, msg ->
                isStarted = success
                if (success) {
                    AppLogger.handler.setLogTag(TAG)
                    CompositeHandler.logWtf()
                } else {
                    AppLogger.handler.setLogTag(TAG)
                    CompositeHandler.logWarning()
                    // 失败信息上报，上报时的异常被忽略
                    try {
                        // The message adds msg only when it is not blank: msg "timeout" gives "DP
                        // SDK start failed, message=timeout", and a null msg gives just "DP SDK
                        // start failed".
                        cn.ralreza.crash.CrashManager.reportException(
                        VideoSdkStartException("DP SDK start failed${if (msg.isNullOrBlank()) "" else ", message=$msg"}")
                    )
                    } catch (ignored: Throwable) { /* 上报失败不影响业务 */ }
                }
                // Runs for both outcomes and passes the SDK's message through unchanged.
                callback?.invoke(success, msg)
            }
        } catch (e: Exception) {
            // Synchronous exceptions from DPSdk.start leave isStarted false and report (false,
            // e.message).
            AppLogger.handler.setLogTag(TAG)
            CompositeHandler.logError()
            callback?.invoke(false, e.message)
        }
    }

}
