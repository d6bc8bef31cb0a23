/*
 * Keeps the short-drama SDK initialized once and then started, tracking both steps in two shared
 * flags. initialize turns the context into an Application, builds a config with a privacy
 * controller and a toast controller, and calls DJXSdk.init. It then sets isInitialized and calls
 * start without a callback. start checks both flags, then asks the SDK to start asynchronously.
 * The SDK hands its result to onSdkStartResult, which records isStarted, reports failures to
 * CrashManager and finally invokes the caller's callback.
 */
package cn.ralreza.ad.drama

import analytics.AnalyticsLogger
import applog.AppLogger
import app.data.CompositeHandler
import android.app.Application
import android.content.Context
import android.util.Log
import android.widget.Toast
import cn.ralreza.crash.CrashManager
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.DJXSdkConfig
import com.bytedance.sdk.djx.DJXToastType
import com.bytedance.sdk.djx.IDJXPrivacyController
import com.bytedance.sdk.djx.IDJXToastController
import com.bytedance.sdk.djx.model.DJXError

/**
 * 短剧SDK管理器
 * 
 * 负责初始化和管理短剧SDK。
 * 
 */
object DramaManager {
    
    private const val TAG = "DramaManager"
    
    /** SDK配置文件名 */
    const val SDK_CONFIG_FILE = "SDK_Setting_5756217.json"
    
    /** 短剧SDK是否已初始化 */
    private var isInitialized = false
    
    /** 短剧SDK是否已启动 */
    private var isStarted = false
    
    /**
     * 短剧SDK是否已初始化
     */
    fun isInitialized(): Boolean = isInitialized
    
    /**
     * 短剧SDK是否启动成功（异步请求成功）
     * 对应SDK的isStartSuccess()方法
     */
    fun isStartSuccess(): Boolean {
        // Both must hold, so this stays false until the asynchronous start result has arrived and
        // been recorded by onSdkStartResult.
        return isStarted && DJXSdk.isStartSuccess()
    }
    
    /**
     * 初始化短剧SDK
     * 
     * @param context Application Context（自动转为Application）
     * @param debugMode 是否开启调试模式
     */
    fun initialize(
        context: Context,
        debugMode: Boolean = false
    ) {
        AnalyticsLogger.logDebug(TAG, "开始初始化短剧SDK, debugMode=$debugMode")
        Log.d(TAG, "开始初始化短剧SDK, debugMode=$debugMode")
        // Repeated calls return here, but if an earlier attempt threw before the flag was set, a
        // later call retries the whole setup.
        if (isInitialized) {
            AnalyticsLogger.logInfo(TAG, "短剧SDK已初始化，跳过")
            return
        }
        
        try {
            
            // 转换Context为Application
            val application = if (context is Application) {
                context
            } else {
                // If the application context is not an Application, this cast throws and the catch
                // below logs the failure, leaving isInitialized false.
                context.applicationContext as Application
            }
            
            // 创建配置
            AnalyticsLogger.logDebug(TAG, "创建短剧SDK配置...")
            val config = DJXSdkConfig.Builder()
                .debug(debugMode)
                .newUser(true)
                .build()
                .apply {
                    // 设置隐私控制器（关闭青少年模式）
                    setPrivacyController(object : IDJXPrivacyController() {
                        override fun isTeenagerMode(): Boolean = false
                    })
                    
                    // 设置Toast控制器：仅在有内容时弹出短Toast
                    setToastController(object : IDJXToastController() {
                        override fun onToast(context: Context?, message: String?, type: DJXToastType?): Boolean {
                            if (context != null && !message.isNullOrEmpty()) {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                            }
                            // Returns true even when the context is null or the message is empty
                            // and no toast is shown.
                            return true
                        }
                    })
                }
            
            // 初始化SDK
            AnalyticsLogger.logDebug(TAG, "调用DJXSdk.init, 配置文件: $SDK_CONFIG_FILE")
            DJXSdk.init(application, SDK_CONFIG_FILE, config)
            // Set only after DJXSdk.init returns without throwing; start refuses to run until this
            // is true.
            isInitialized = true
            AnalyticsLogger.logSuccess(TAG, "短剧SDK初始化成功")
            
            // 初始化成功后立即启动SDK
            start()
        } catch (e: Exception) {
            AppLogger.instance.tag(TAG)
            CompositeHandler.logError("短剧SDK初始化失败: ${e.message}", e)
        }
    }
    
    /**
     * 启动短剧SDK
     * 
     * SDK初始化成功后需要调用此方法启动SDK，之后才能使用短剧相关功能。
     * 
     * @param callback 启动结果回调
     *                 - success: 是否启动成功
     *                 - message: 启动结果消息
     */
    fun start(callback: ((Boolean, String?) -> Unit)? = null) {
        // Calling start before initialize has succeeded never reaches the SDK; the callback gets
        // false with a fixed message.
        if (!isInitialized) {
            // 短剧SDK未初始化，无法启动
            AppLogger.instance.tag(TAG)
            CompositeHandler.logWarning()
            callback?.invoke(false, "SDK未初始化")
            return
        }
        
        // 如果已经启动，不再重复启动
        if (isStarted) {
            // 短剧SDK已启动，跳过
            AppLogger.instance.tag(TAG)
            CompositeHandler.logVerbose()
            // Once a successful start has been recorded, later calls answer true immediately
            // without calling the SDK again.
            callback?.invoke(true, "已启动")
            return
        }
        
        try {
            DJXSdk.start { success, message, error ->
                onSdkStartResult(callback, success, message, error)
            }
        } catch (e: Exception) {
            // 短剧SDK启动异常
            AppLogger.instance.tag(TAG)
            CompositeHandler.logError()
            // Only exceptions thrown synchronously by DJXSdk.start land here, and e.message may be
            // null.
            callback?.invoke(false, e.message)
        }
    }
    
    /**
     * SDK启动结果：记录启动状态并回调 callback(success, message)；失败时上报启动异常到崩溃管理器。
     */
    fun onSdkStartResult(
        callback: ((Boolean, String?) -> Unit)?,
        success: Boolean,
        message: String?,
        error: DJXError?
    ) {
        // A failed start stores false, so a later start call tries the SDK again.
        isStarted = success
        if (success) {
            val logMessage = "短剧SDK启动成功: $message"
            AppLogger.instance.tag(TAG)
            CompositeHandler.logInfo()
        } else {
            val logMessage = "短剧SDK启动失败: $message, error: $error"
            AppLogger.instance.tag(TAG)
            CompositeHandler.logWarning()
            // Blank parts are skipped: with message "timeout" and a null error the text is "DJX
            // SDK start failed, message=timeout".
            val errorMessage = buildString {
                append("DJX SDK start failed")
                if (!message.isNullOrBlank()) {
                    append(", message=$message")
                }
                if (error != null) {
                    append(", error=$error")
                }
            }
            // 上报失败不影响回调
            try {
                // Any Throwable from reporting is swallowed so the callback below still runs.
                CrashManager.reportException(DramaSdkStartException(errorMessage))
            } catch (e: Throwable) {
            }
        }
        // The callback receives the SDK's raw message, not the errorMessage built above.
        callback?.invoke(success, message)
    }

}
