package unnamed

import android.app.Activity
import android.app.Instrumentation
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.util.Log

import androidx.annotation.Keep

import cn.ralreza.crash.CrashManager

import java.lang.reflect.InvocationTargetException
import java.net.URLDecoder

/**
 * Instrumentation wrapper that blocks quick app launches and delegates everything else.
 */
@Keep
class InstrumentationProxy(
    private val mInstrumentation: Instrumentation,
) : Instrumentation() {
    /**
     * Check if the given parameter string contains any quick app scheme.
     * 检查给定的参数字符串是否包含任何快应用 scheme。
     *
     * @param params The parameter string to check (decoded)
     * @return true if contains quick app scheme
     */
    private fun containsQuickAppScheme(params: String?): Boolean =
        !TextUtils.isEmpty(params) &&
            (
                params!!.contains("hap://") ||
                    params.contains("hnquickapp://") ||
                    params.contains("hwfastapp://")
            )

    /**
     * Check if the intent is related to quick app.
     * 检查 Intent 是否与快应用相关。
     *
     * @param context The context
     * @param intent The intent to check
     * @return true if the intent is quick app related
     */
    private fun isQuickApp(
        context: Context,
        intent: Intent?,
    ): Boolean {
        // Intents with no data URI are never treated as quick app launches, even when they name a
        // component.
        if (intent == null || intent.data == null) {
            return false
        }

        // 1. Check direct scheme (hap, hnquickapp, hwfastapp)
        // 1. 检查直接的 scheme（hap, hnquickapp, hwfastapp）
        val scheme = intent.scheme
        // Prefix match, so any scheme beginning with one of these letter runs counts, not only the
        // exact scheme.
        if (!TextUtils.isEmpty(scheme)) {
            val isQuickAppScheme =
                scheme!!.startsWith("hap") ||
                    scheme.startsWith("hnquickapp") ||
                    scheme.startsWith("hwfastapp")

            if (isQuickAppScheme) {
                // 上报检测详情到 Bugly
                val detectionDetail = "scheme=$scheme"
                logWtf { "scheme:$scheme, is quick app" }
                reportQuickAppDetection(context, intent, "scheme_quick_app", detectionDetail)
                return true
            }
        }

        // 2. Check host for hapjs.org domain
        // 2. 检查 host 中是否包含 hapjs.org 域名
        val uri = intent.data
        if (uri != null) {
            val host = uri.host
            // The hapjs.org host only counts for schemes starting with "http" or "intent". Other
            // schemes with that host fall through to step 3.
            if (!TextUtils.isEmpty(scheme) &&
                (scheme!!.startsWith("http") || scheme.startsWith("intent"))
            ) {
                if (!TextUtils.isEmpty(host) && host!!.startsWith("hapjs.org")) {
                    val detectionDetail = "scheme=$scheme, host=$host"
                    logWtf { "scheme:$scheme, host:$host, is quick app" }
                    reportQuickAppDetection(context, intent, "host_hapjs", detectionDetail)
                    return true
                }
            }
        }

        // 3. Check nested params in query parameter
        // 3. 检查 query 参数中是否包含 params 嵌套的快应用 scheme
        val query = uri?.query
        // Nested params are only inspected for hiapp or higame schemes. The whole query string is
        // decoded, not only the params value.
        if (!TextUtils.isEmpty(scheme)) {
            if (scheme!!.startsWith("hiapp") || scheme.startsWith("higame")) {
                if (!TextUtils.isEmpty(query)) {
                    // Check if query contains "params=" which might have nested quick app scheme
                    // 检查 query 中是否包含 "params=" 参数，可能包含嵌套的快应用 scheme
                    if (query!!.contains("params=")) {
                        try {
                            // URLDecoder turns '+' into a space and throws
                            // IllegalArgumentException on a malformed % escape. That exception is
                            // caught below, and the intent then counts as not quick app.
                            val decodedQuery = URLDecoder.decode(query, "UTF-8")
                            if (containsQuickAppScheme(decodedQuery)) {
                                val detectionDetail = "scheme=$scheme, query=$query, decoded=$decodedQuery"
                                logWtf { "scheme:$scheme, query:$query, is quick app" }
                                reportQuickAppDetection(context, intent, "nested_params_quick_app", detectionDetail)
                                return true
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

        return false
    }

    /**
     * Report quick app detection event to Bugly.
     * 上报快应用检测事件到 Bugly。
     *
     * @param context The context
     * @param intent The intent
     * @param detectionType The detection type (e.g., "scheme_quick_app", "host_hapjs", "nested_params_quick_app")
     * @param detectionDetail The detailed detection info
     */
    private fun reportQuickAppDetection(
        context: Context,
        intent: Intent,
        detectionType: String,
        detectionDetail: String,
    ) {
        // Every failure while building or sending the report is swallowed, so a detection still
        // returns true and the launch stays blocked.
        try {
            // Capture stack trace
            // 捕获调用堆栈
            val stackTraceElements = Thread.currentThread().stackTrace
            val stackTraceBuilder = StringBuilder()
            stackTraceBuilder.append("QuickApp Detection Stack Trace:").append('\n')
            stackTraceElements.forEachIndexed { index, element ->
                // Skip the first 3 frames
                // 跳过前3个元素
                if (index >= 3) {
                    stackTraceBuilder.append("  at ").append(element).append('\n')
                }
            }
            val stackTraceString = stackTraceBuilder.toString()

            // Build detailed report
            // 构建详细的检测报告
            val reportBuilder = StringBuilder()
            reportBuilder.append("=== Quick App Hook Detection ===").append('\n')
            reportBuilder.append("Detection Type: ").append(detectionType).append('\n')
            reportBuilder.append("Detection Detail: ").append(detectionDetail).append('\n')
            reportBuilder.append('\n')
            reportBuilder.append("Intent Details:").append('\n')
            reportBuilder.append("  - Action: ").append(intent.action).append('\n')
            reportBuilder.append("  - Data: ").append(intent.dataString).append('\n')
            reportBuilder.append("  - Scheme: ").append(intent.scheme).append('\n')
            reportBuilder.append("  - Component: ").append(intent.component?.className).append('\n')
            reportBuilder.append("  - Package: ").append(intent.component?.packageName).append('\n')
            reportBuilder.append("  - Categories: ").append(intent.categories?.joinToString(", ")).append('\n')
            reportBuilder.append("  - Flags: ").append(intent.flags).append('\n')
            reportBuilder.append('\n')
            reportBuilder.append("Context Info:").append('\n')
            reportBuilder.append("  - Context Class: ").append(context.javaClass.name).append('\n')
            reportBuilder.append("  - Package Name: ").append(context.packageName).append('\n')
            reportBuilder.append('\n')
            reportBuilder.append(stackTraceString)

            val report = reportBuilder.toString()

            // Create exception for Bugly
            // 创建异常对象用于上报
            val exception = SecurityException("QuickApp Hook Detected: $detectionType")

            // Log the report
            // 打印日志
            logVerbose { "Quick app hook detected, reporting to Bugly:\n$report" }

            // Report to Bugly
            // 上报到 Bugly
            CrashManager.putUserData(
                context,
                mapOf(
                    "hook_detection_type" to detectionType,
                    "hook_detection_detail" to detectionDetail,
                    "intent_data" to (intent.dataString ?: "null"),
                    "intent_action" to (intent.action ?: "null"),
                ),
            )
            CrashManager.reportException(exception)
        } catch (e: Exception) {
            // Fallback: at least log the error
            // 兜底：至少记录错误
            logError { "Failed to report quick app detection" }
        }
    }

    override fun execStartActivity(
        who: Context,
        contextThread: IBinder?,
        token: IBinder?,
        target: Activity?,
        intent: Intent,
        requestCode: Int,
        options: Bundle?,
    ): ActivityResult? {
        try {
            val componentName = intent.component
            if (componentName != null) {
                logWtf { "execStartActivity() >>> componentName: ${componentName.className} packageName: ${componentName.packageName}" }
            }
            val scheme = intent.scheme
            val data = intent.dataString
            logWtf { "execStartActivity() >>> who: $who scheme: $scheme data: $data" }

            // Block quick app related intents
            // 拦截快应用 Intent
            if (isQuickApp(who, intent)) {
                logWtf { "execStartActivity() >>> quick app blocked" }
                // Returning null without delegating means the activity is never started, and the
                // caller gets no ActivityResult.
                return null
            }

            // The method is looked up again on every launch. Int::class.java is the primitive int,
            // which the parameter list must match exactly for the lookup to succeed.
            val execStartActivity =
                Instrumentation::class.java.getDeclaredMethod(
                    "execStartActivity",
                    Context::class.java,
                    IBinder::class.java,
                    IBinder::class.java,
                    Activity::class.java,
                    Intent::class.java,
                    Int::class.java,
                    Bundle::class.java,
                )
            // Invoked on the wrapped Instrumentation, so the start runs with that instance's state
            // and not this proxy's.
            val result =
                execStartActivity.invoke(mInstrumentation, who, contextThread, token, target, intent, requestCode, options)
            // A null or non-ActivityResult return falls through to the final null.
            if (result is ActivityResult) {
                return result
            }
        } catch (e: IllegalAccessException) {
            // A reflective failure ends in null too: the start is dropped and the error is only
            // printed. A failure of the start itself, such as ActivityNotFoundException, is
            // rethrown to the caller as the wrapped Instrumentation would throw it.
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            throw e.targetException
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // return default result.
        // 返回 null，表示不启动 Activity
        return null
    }

    @Throws(
        InstantiationException::class,
        IllegalAccessException::class,
        ClassNotFoundException::class,
    )
    override fun newActivity(
        cl: ClassLoader?,
        className: String?,
        intent: Intent?,
    ): Activity {
        // Activity creation is passed straight to the wrapped Instrumentation. This proxy only
        // filters starts.
        return mInstrumentation.newActivity(cl, className, intent)
    }

    override fun callActivityOnStart(activity: Activity) = mInstrumentation.callActivityOnStart(activity)
    override fun callActivityOnResume(activity: Activity) = mInstrumentation.callActivityOnResume(activity)
    override fun callActivityOnPause(activity: Activity) = mInstrumentation.callActivityOnPause(activity)
    override fun callActivityOnStop(activity: Activity) = mInstrumentation.callActivityOnStop(activity)
    override fun callActivityOnRestart(activity: Activity) = mInstrumentation.callActivityOnRestart(activity)
    override fun callActivityOnDestroy(activity: Activity) = mInstrumentation.callActivityOnDestroy(activity)

    companion object {
        private const val TAG = "InstrumentationProxy"

        private fun logWtf(msg: () -> String) = Log.wtf(TAG, msg())
        private fun logVerbose(msg: () -> String) = Log.v(TAG, msg())
        private fun logError(msg: () -> String) = Log.e(TAG, msg())
    }
}
