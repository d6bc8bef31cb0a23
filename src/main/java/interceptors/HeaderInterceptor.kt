/*
 * Adds device and client headers to every outgoing request, and user headers to most of them,
 * before passing it down the chain. A request is excluded from the user headers (mobile, token,
 * uid) when its encoded path contains any entry of NetworkConfig.excludedPaths. The device id
 * lives in PrefsHolder.store: it is created on first use and persisted, so later requests send the
 * same value.
 */
package interceptors

import B.NetworkConfig
import android.os.Build
import app.qrcode2.PrefsHolder
import app.qrcode2.UserManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 请求头拦截器
 * 自动为所有请求添加必要的认证和设备信息
 */
class HeaderInterceptor : Interceptor {
    
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val path = originalRequest.url.encodedPath
        
        // 检查是否为排除的路径
        val isExcludedPath = NetworkConfig.excludedPaths.any { excludedPath ->
            path.contains(excludedPath)
        }
        
        // The builder keeps the original request's headers, and addHeader appends rather than
        // replaces, so a header that is already present is sent with two values.
        val requestBuilder = originalRequest.newBuilder()
        
        // 添加基本请求头
        val headers = mapOf(
            "Content-Type" to "application/json",
            "mobileBrand" to Build.BRAND,
            "deviceModel" to Build.MODEL,
            "androidVersion" to Build.VERSION.SDK_INT.toString(),
            "deviceId" to PrefsHolder.store.let { prefs ->
                prefs.getString("device_id").takeIf { it.isNotBlank() }
                    ?: UUID.randomUUID().toString().also {
                        // Runs only when the stored id is blank; saving the fresh UUID makes every
                        // later request reuse it instead of generating a new one.
                        prefs.putString("device_id", it)
                    }
            },
            "oaid" to PrefsHolder.store.getString("device_oaid"),
            "clientType" to "android",
            "platform" to "43"
        )
        
        // 添加headers到请求
        headers.forEach { (key, value) ->
            requestBuilder.addHeader(key, value)
        }
        
        // 添加动态Header信息
        val dynamicHeaders = mutableMapOf<String, String>()
        
        // 添加apkVersion
        dynamicHeaders["apkVersion"] = "3.5"
        
        // 添加客户端本地时间
        val clientLocalTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        // The value uses the device's default time zone and locale and carries no zone offset, so
        // the server cannot tell which zone it is in.
        dynamicHeaders["clientLocalTime"] = clientLocalTime
        
        // 从UserManager获取用户信息（排除路径除外）
        if (!isExcludedPath) {
            // The current user is read again further down for the token, so the mobile and token
            // headers come from two separate reads.
            val currentUser = UserManager.getCurrentUser()
            
            // 添加mobile
            currentUser?.let { user ->
                if (user.mobile.isNotEmpty()) {
                    dynamicHeaders["mobile"] = user.mobile
                }
            }
        }
        
        // 添加动态headers到请求
        dynamicHeaders.forEach { (key, value) ->
            requestBuilder.addHeader(key, value)
        }
        
        // 添加认证信息（排除路径除外）
        if (!isExcludedPath) {
            // 添加token和uid
            UserManager.getCurrentUser()?.let { user ->
                if (user.token.isNotEmpty()) {
                    // The uid header is only sent together with a non-empty token; a user whose
                    // token is empty gets neither header.
                    requestBuilder.addHeader("token", user.token)
                    if (user.userId.isNotEmpty()) {
                        requestBuilder.addHeader("uid", user.userId)
                    }
                }
            }
        }
        
        return chain.proceed(requestBuilder.build())
    }
}
