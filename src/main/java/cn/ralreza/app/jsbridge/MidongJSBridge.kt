/*
 * Exposes device facts and app-launch helpers to JavaScript in a web page through
 * @JavascriptInterface methods, using the Context passed to the constructor. The methods are
 * independent of one another and keep no state. The two that take a string return false for null
 * or blank input, and they turn any exception into false plus a log entry, so the page always gets
 * a boolean.
 */
package cn.ralreza.app.jsbridge

import logging.AppLogger
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.webkit.JavascriptInterface

/**
 * 米动 H5 与 Native 之间的全局 JS 桥接器
 * 名称为 "midong"，前端通过 window.midong.getApilevel() 等方式调用
 * 使用通用的 @JavascriptInterface 方式
 */
class MidongJSBridge(private val context: Context) {

    @JavascriptInterface
    fun getApilevel(): Int = Build.VERSION.SDK_INT

    @JavascriptInterface
    fun getBrand(): String = Build.BRAND ?: ""

    @JavascriptInterface
    fun isAppInstalled(packageName: String?): Boolean {
        if (packageName.isNullOrBlank()) {
            AppLogger.w(TAG, "isAppInstalled: packageName is null or blank")
            return false
        }
        return try {
            // The lookup's return value is ignored, because reaching the next line is what proves
            // the package exists. An unknown name throws NameNotFoundException and yields false.
            context.packageManager.getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            AppLogger.d(TAG, "isAppInstalled: $packageName not found")
            false
        } catch (e: Exception) {
            AppLogger.e(TAG, "isAppInstalled error", e)
            false
        }
    }

    @JavascriptInterface
    fun openDeeplink(url: String?): Boolean {
        if (url.isNullOrBlank()) {
            AppLogger.w(TAG, "openDeeplink: url is null or blank")
            return false
        }
        return try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
                // NEW_TASK is needed because the context may not be an Activity, and starting an
                // activity from a non-Activity context without it throws.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // If no app handles the URI, this throws ActivityNotFoundException, which is caught
            // below and returns false.
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            AppLogger.e(TAG, "openDeeplink error, url=$url", e)
            false
        }
    }

    companion object {
        /** JS 桥接名称 */
        const val BRIDGE_NAME = "midong"

        private const val TAG = "MidongJSBridge"
    }
}
