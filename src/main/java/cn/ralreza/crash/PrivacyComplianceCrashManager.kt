/*
 * Gates Bugly crash reporting behind privacy consent. preConfig only stores an application context
 * and config. initializeAfterPrivacyConsent, or initializeDirectly without that stored state, then
 * runs initializeCrashReport once, which builds a UserStrategy, calls initCrashReport, keeps the
 * application context, and pushes user id, scene tag, extra data and device details. The shared
 * initialized flag gates every reporting method; before it is set they log or silently return.
 * Business and network errors flow through putUserDataMap and then reportException, which attaches
 * a report_time entry before posting the exception.
 */
package cn.ralreza.crash

import logging.AppLogger

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context

import com.tencent.bugly.crashreport.CrashReport

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 崩溃上报管理器
 * 适用于App协议弹窗触发SDK初始化的合规场景
 */
@SuppressLint("StaticFieldLeak")
object CrashManager {

    /**
     * Held only from preConfig until a successful consent initialization clears it, which also
     * turns isPreConfigured false.
     */
    private var pendingConfig: CrashReportConfig? = null
    private var pendingContext: Context? = null
    /**
     * Set only after initCrashReport returns, so if that call throws it stays null and
     * putUserDataMap and the report_time step in reportException do nothing.
     */
    private var applicationContext: Context? = null
    /**
     * Becomes true only when initializeCrashReport returns without throwing; after a failure it
     * stays false and either initialize method can be called again.
     */
    private var initialized = false

    /**
     * 预配置SDK信息（不立即加载SDK）
     * 此时不会加载SDK，仅保存配置信息
     */
    fun preConfig(
        context: Context,
        config: CrashReportConfig
    ) {
        // Keeping the application context rather than the caller's lets an Activity passed in be
        // released while this object lives on.
        this.pendingContext = context.applicationContext
        this.pendingConfig = config

        AppLogger.i("[CrashReport] 预配置SDK信息完成，等待隐私协议同意后初始化")
        AppLogger.i("[CrashReport] AppID: ${config.appId}, isDebug: ${config.isDebug}, userId: ${config.userId}")
    }

    /**
     * 隐私协议同意后初始化SDK
     */
    fun initializeAfterPrivacyConsent() {
        val context = pendingContext
        val config = pendingConfig

        // Both fields are cleared after success, so a repeat call after success returns here with
        // this message instead of reaching the initialized check below.
        if (context == null || config == null) {
            AppLogger.wtf("[CrashReport] 初始化失败：未预配置SDK信息，请先调用 preConfig() 方法")
            return
        }

        if (initialized) {
            AppLogger.v("[CrashReport] SDK已初始化，跳过重复初始化")
            return
        }

        try {
            // If this throws, the pending fields are kept, so a later call retries with the same
            // config.
            initializeCrashReport(context, config)
            initialized = true

            // 清理临时数据
            pendingContext = null
            pendingConfig = null

            AppLogger.w("[CrashReport] SDK初始化完成")
        } catch (e: Exception) {
            AppLogger.e("[CrashReport] SDK初始化失败: ${e.message}")
        }
    }

    /**
     * 直接初始化崩溃报告组件
     * 请在确保用户已同意后调用
     */
    fun initializeDirectly(context: Context, config: CrashReportConfig) {
        // Does not read or clear the pending fields, so an earlier preConfig leaves
        // isPreConfigured true after this succeeds.
        if (initialized) {
            AppLogger.v("[CrashReport] SDK已初始化，跳过重复初始化")
            return
        }

        try {
            initializeCrashReport(context, config)
            initialized = true
            AppLogger.w("[CrashReport] SDK初始化完成")
        } catch (e: Exception) {
            AppLogger.e("[CrashReport] SDK初始化失败: ${e.message}")
        }
    }

    /**
     * 检查SDK是否已初始化
     */
    fun isInitialized(): Boolean = initialized

    /**
     * 检查是否已预配置
     */
    val isPreConfigured: Boolean get() = pendingConfig != null && pendingContext != null

    /**
     * 设置用户场景标签
     */
    fun setUserSceneTag(context: Context, tag: Int) {
        if (!initialized) {
            AppLogger.v("[CrashReport] 设置场景标签失败：SDK未初始化")
            return
        }
        CrashReport.setUserSceneTag(context, tag)
        AppLogger.i("[CrashReport] 用户场景标签设置: $tag")
    }

    fun putUserData(context: Context, key: String, value: String) {
        if (!initialized) {
            AppLogger.v("[CrashReport] 添加用户数据失败：SDK未初始化")
            return
        }
        CrashReport.putUserData(context, key, value)
        AppLogger.i("[CrashReport] 用户数据添加: $key = $value")
    }

    /**
     * Each entry goes through the single-entry overload, so each is gated and logged, and blank
     * keys or values are not filtered here.
     */
    fun putUserData(context: Context, data: Map<String, String>) {
        data.forEach { (key, value) -> putUserData(context, key, value) }
    }

    /**
     * 批量添加用户数据（使用保存的Application Context，无需每次传递Context）
     * 空白的键或值会被跳过
     * @param data 数据映射
     */
    fun putUserDataMap(data: Map<String, String>) {
        // Returns with no log, unlike the other gated methods.
        if (!initialized || applicationContext == null) {
            return
        }

        // An exception from the SDK is swallowed; entries added before it stay, and the remaining
        // ones are skipped.
        runCatching {
            data.forEach { (key, value) ->
                if (key.isNotBlank() && value.isNotBlank()) {
                    CrashReport.putUserData(applicationContext, key, value)
                }
            }
        }
    }

    /**
     * 上报捕获的异常
     */
    fun reportException(throwable: Throwable) {
        if (!initialized) {
            AppLogger.v("[CrashReport] 异常上报失败：SDK未初始化")
            return
        }
        // 添加上报时间到用户数据（在上报前添加，以便包含在错误报告中）
        applicationContext?.let { ctx ->
            try {
                // A new formatter is built per call and uses the device's default time zone;
                // Locale.CHINA only affects formatting symbols.
                val reportTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                    .format(Date())
                CrashReport.putUserData(ctx, "report_time", reportTime)
            } catch (e: Exception) {
                AppLogger.d("[CrashReport] 添加上报时间失败: ${e.message}")
            }
        }

        // report_time is overwritten on every call, so it holds the time of the most recent
        // report.
        CrashReport.postCatchedException(throwable)

        AppLogger.i("[CrashReport] 异常上报完成: ${throwable.message}")
    }

    /**
     * A 404 from an API becomes errorCode "404" plus api_url, and the posted exception message
     * reads "NETWORK_ERROR: " followed by message.
     */
    fun reportNetworkError(url: String, code: Int, message: String) =
        reportBusinessError("NETWORK_ERROR", message, mapOf("api_url" to url, "errorCode" to code.toString()))

    fun reportBusinessError(errorType: String, errorMessage: String, details: Map<String, String>) {
        // Details are added before the exception is posted so they can be attached to this report;
        // blank keys or values are dropped by putUserDataMap.
        putUserDataMap(details)
        reportException(RuntimeException("$errorType: $errorMessage"))
    }

    /**
     * 测试用Java崩溃触发
     */
    fun testCrash() {
        if (!initialized) {
            AppLogger.v("[CrashReport] 触发崩溃失败：SDK未初始化")
            return
        }
        AppLogger.v("[CrashReport] 准备触发Java崩溃...")
        CrashReport.testJavaCrash()
    }

    /**
     * 手动发送异常报告（测试用）
     */
    fun testException() {
        if (!initialized) {
            AppLogger.v("[CrashReport] 测试异常上报失败：SDK未初始化")
            return
        }
        // The current millisecond timestamp makes each test message distinct.
        reportException(RuntimeException("Test exception from CrashManager - ${System.currentTimeMillis()}"))
        AppLogger.i("[CrashReport] 测试异常上报完成")
    }

    /**
     * 更新用户ID
     */
    fun setUserId(userId: String) {
        if (!initialized) {
            AppLogger.v("[CrashReport] 更新用户ID失败：SDK未初始化")
            return
        }
        CrashReport.setUserId(userId)
        AppLogger.i("[CrashReport] 用户ID更新: $userId")
    }

    private fun initializeCrashReport(context: Context, config: CrashReportConfig) {
        // 创建用户策略配置
        val strategy = CrashReport.UserStrategy(context).apply {
            // Zero or a negative delay leaves the SDK's default report delay.
            if (config.reportDelayMs > 0) setAppReportDelay(config.reportDelayMs)
            config.appVersion?.let { setAppVersion(it) }
            config.appChannel?.let { setAppChannel(it) }

            // 优先使用直接提供的deviceModel，如果没有则尝试调用provider
            val model = runCatching {
                // A non-null deviceModel wins and the provider is not called; a provider exception
                // or a blank result leaves the model unset.
                config.deviceModel ?: config.deviceModelProvider?.invoke()
            }.getOrNull()?.takeIf { it.isNotBlank() }
            if (model != null) {
                setDeviceModel(model)
            }

            config.deviceId?.let { setDeviceID(it) }
            config.extraInfoProvider?.let { setCrashHandleCallback(it) }
            setEnableNativeCrashMonitor(config.enableNativeCrash)
            setEnableANRCrashMonitor(config.enableAnrMonitor)

            // 配置进程上报策略
            val isMainProcess = (try {
                val pid = android.os.Process.myPid()
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val currentProcess = am.runningAppProcesses?.firstOrNull { it.pid == pid }
                currentProcess?.processName ?: context.packageName
            } catch (e: Exception) {
                context.packageName
            }) == context.packageName

            // With enableInMainProcessOnly true, a process named with a suffix such as ":remote"
            // gets false; with it false, every process uploads.
            setUploadProcess(!config.enableInMainProcessOnly || isMainProcess)
        }

        // 初始化Bugly
        CrashReport.initCrashReport(context, config.appId, config.isDebug, strategy)
        applicationContext = context.applicationContext
        AppLogger.i("[CrashReport] Bugly SDK初始化成功 (Debug: ${config.isDebug})")

        // 根据 isDevelopmentDevice 标志设置是否为开发设备
        runCatching { CrashReport.setIsDevelopmentDevice(context, config.isDevelopmentDevice) }

        // 配置用户信息和自定义数据
        config.userId?.let {
            CrashReport.setUserId(it)
            AppLogger.i("[CrashReport] Bugly userId set: $it")
        }
        config.userSceneTag?.let {
            CrashReport.setUserSceneTag(context, it)
            AppLogger.i("[CrashReport] Bugly setUserSceneTag: $it")
        }
        // Extra user data is passed as given, without the blank filtering used by putUserDataMap.
        config.extraUserData.forEach { (key, value) -> CrashReport.putUserData(context, key, value) }

        // 收集屏幕相关的设备信息
        try {
            val displayMetrics = context.resources.displayMetrics
            val screenWidth = displayMetrics.widthPixels
            val screenHeight = displayMetrics.heightPixels
            val density = displayMetrics.density
            val densityDpi = displayMetrics.densityDpi

            // 使用 putUserData 添加屏幕相关信息
            CrashReport.putUserData(context, "screenResolution", "${screenWidth}x$screenHeight")
            // The values are shaped like "1080x2400", "2.75" and "440dpi".
            CrashReport.putUserData(context, "screenDensity", density.toString())
            CrashReport.putUserData(context, "screenDensityDpi", "$densityDpi" + "dpi")

            // 收集 MMKV SDK 版本用于崩溃分析
            config.mmkvVersionProvider?.let { provider ->
                runCatching {
                    // A blank version string is skipped; provider exceptions are logged and do not
                    // abort the OAID step.
                    provider.invoke().takeIf { it.isNotBlank() }?.let { mmkvVersion ->
                        CrashReport.putUserData(context, "mmkv_version", mmkvVersion)
                        AppLogger.i("[CrashReport] MMKV version collected: $mmkvVersion")
                    }
                }.onFailure { AppLogger.d("[CrashReport] Failed to collect MMKV version: ${it.message}") }
            }

            // 收集 OAID（Open Anonymous Device Identifier）
            config.oaidProvider?.let { provider ->
                runCatching {
                    provider.invoke().takeIf { it.isNotBlank() }?.let { oaid ->
                        CrashReport.putUserData(context, "oaid", oaid)
                        // 日志中只显示脱敏后的 OAID
                        val maskedOaid = if (oaid.length >= 8) "${oaid.take(4)}****${oaid.takeLast(4)}" else "****"
                        // Values of 8 or more characters log as their first and last four around
                        // ****, so "abcdefghij" logs as "abcd****ghij"; shorter values log only
                        // "****". The full value still goes to the SDK.
                        AppLogger.i("[CrashReport] OAID collected: $maskedOaid")
                    }
                }.onFailure { AppLogger.d("[CrashReport] Failed to collect OAID: ${it.message}") }
            }
        } catch (e: Exception) {
            // Only screen-metric failures land here, since each provider has its own runCatching;
            // the closing log lines below still run.
            AppLogger.d("[CrashReport] Failed to collect screen info: ${e.message}")
        }

        AppLogger.w("[CrashReport] Bugly 初始化配置完成")
        AppLogger.i("[CrashReport] AppID: ${config.appId}, isDebug: ${config.isDebug}, userId: ${config.userId}")
    }
}
