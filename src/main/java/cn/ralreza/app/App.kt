/*
 * Application subclass that prepares each process in a fixed order. Before onCreate it gives every
 * non-main process on Android 9+ its own WebView data directory. onCreate then registers activity
 * callbacks once, initializes MMKV, and initializes the ad config, launching a background refresh
 * when the stored timestamp is over 24 hours old. Last, it initializes SDKs according to the
 * stored privacy consent: full SDK setup with consent, and without it only crash-report
 * pre-configuration.
 */
package cn.ralreza.app

import process.ProcessUtil
import logger.AppLogger
import lifecycle.ActivityCallbacks
import lifecycle.ActivityTracker
import app.data.CompositeHandler
import app.oaid.AdConfigFetchTask
import app.oaid.AdConfigManager
import app.oaid.OaidManager
import app.oaid.ProviderFunction
import app.oaid.SdkInitManager
import app.qrcode2.PrefsHolder
import app.qrcode2.UserManager as UserStore
import callback.ConfigCallback
import android.content.Context
import android.os.Build
import android.webkit.WebView
import cn.ralreza.ad.AdApplication
import cn.ralreza.crash.CrashManager
import cn.ralreza.crash.CrashReportConfig
import com.tencent.mmkv.MMKV
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * 主 Application
 */
open class App : AdApplication() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)

        // WebView多进程兼容：在Android 9+上，每个非默认进程需要独立的WebView数据目录
        // 获取当前进程名
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                val processName = ProcessUtil.currentProcessName(base)
                // The main process, whose name equals the package name, and blank names keep the
                // default directory. Every other process uses its name as the suffix, set here in
                // attachBaseContext ahead of any WebView use in the process.
                if (processName.isNotBlank() && processName != base.packageName) {
                    WebView.setDataDirectorySuffix(processName)
                    AppLogger.handler.setLogTag("WebViewProcessHelper")
                    CompositeHandler.logInfo()
                }
            } catch (e: Exception) {
                AppLogger.handler.setLogTag("WebViewProcessHelper")
                CompositeHandler.logError()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // 注册 Activity 生命周期回调
        registerActivityCallbacks()

        // 初始化 MMKV
        MMKV.initialize(this)

        // 广告配置管理器初始化
        initAdConfigManager()

        // SDK 初始化（隐私合规）
        initSdks()

    }
    
    /**
     * 注册 Activity 生命周期回调
     */
    private fun registerActivityCallbacks() {
        // The shared flag stops a second registration of ActivityCallbacks if this runs again
        // while the flag is still set.
        if (!ActivityTracker.registered) {
            registerActivityLifecycleCallbacks(ActivityCallbacks(0))
            ActivityTracker.registered = true
        }
    }

    /**
     * 初始化广告配置管理器
     */
    private fun initAdConfigManager() {
        AppLogger.handler.setLogTag("AdConfigManager")
        CompositeHandler.logInfo()
        AdConfigManager.init()

        // 检查配置是否需要更新（距离上次更新超过24小时）
        val lastUpdate = PrefsHolder.prefs.getLong("ad_config_last_update")
        val now = System.currentTimeMillis()
        // 24L keeps the product Long: 86,400,000 ms. The comparison is strict, so an age of
        // exactly 24 hours is not yet expired.
        val isExpired = now - lastUpdate > 24L * 60 * 60 * 1000

        AppLogger.handler.setLogTag("AdConfigManager")
        CompositeHandler.logInfo()

        if (isExpired) {
            AppLogger.handler.setLogTag("AdConfigManager")
            CompositeHandler.logInfo()
            // The fetch is launched on AdConfigManager's scope so onCreate does not wait for it.
            AdConfigManager.scope.launch(block = AdConfigFetchTask(2, null))
        } else {
            AppLogger.handler.setLogTag("AdConfigManager")
            CompositeHandler.logInfo()
        }
    }

    /**
     * 初始化 SDK（隐私合规）
     */
    private fun initSdks() {
        // 检查隐私同意状态
        val hasAgreed = PrefsHolder.prefs.getBoolean("has_agreed_privacy")

        AppLogger.handler.setLogTag("SdkInitManager")
        CompositeHandler.logWtf()

        // 初始化 OAID（广告标识符）
        OaidManager.initOaid(this, hasAgreed)

        // 初始化第三方 SDK（必须同意才初始化）
        if (hasAgreed) {
            SdkInitManager.initSdk(this, provider = null)
        } else {
            // 用户未同意隐私协议时，仅预配置崩溃上报SDK
            if (CrashManager.isPreConfigured) {
                AppLogger.handler.setLogTag("SdkInitManager")
                CompositeHandler.logVerbose()
            } else {
                try {
                    var deviceId = PrefsHolder.prefs.getString("device_id")
                    // The ID is generated once and persisted, so later launches report the same
                    // device ID.
                    if (deviceId.isBlank()) {
                        deviceId = UUID.randomUUID().toString()
                        PrefsHolder.prefs.putString("device_id", deviceId)
                    }
                    // 优先使用登录用户的手机号，否则使用设备ID
                    val userId = UserStore.getCurrentUser()?.mobile?.takeIf { it.isNotBlank() }
                        ?: deviceId

                    // The release config is copied with overrides, including native crash capture
                    // on and ANR monitoring off.
                    val config = CrashReportConfig.createReleaseConfig("YOUR_CRASH_APP_ID")
                        .copy(
                            userId = userId,
                            deviceId = deviceId,
                            extraInfoProvider = ConfigCallback(7),
                            oaidProvider = ProviderFunction(4),
                            mmkvVersionProvider = ProviderFunction(5),
                            enableNativeCrash = true,
                            enableAnrMonitor = false
                        )
                    CrashManager.preConfig(this, config)
                    AppLogger.handler.setLogTag("SdkInitManager")
                    CompositeHandler.logWtf()
                } catch (e: Exception) {
                    // 预配置失败不应导致应用崩溃，记录错误并继续运行
                    AppLogger.handler.setLogTag("SdkInitManager")
                    // Errors are only logged, so the app keeps starting without crash
                    // pre-configuration.
                    CompositeHandler.logError()
                }
            }
        }

        // Runs after every branch above, whichever path was taken.
        AppLogger.handler.setLogTag("SdkInitManager")
        CompositeHandler.logWtf()
    }

}
