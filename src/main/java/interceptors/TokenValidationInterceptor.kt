/*
 * Inspects every response's status code after the rest of the chain has run. A 401 logs the
 * current user out through UserManager, and a 403 is only logged. The response is returned
 * unchanged either way, so the caller still receives the 401 or 403.
 */
package interceptors

import J2.AppLogger
import M1.AnalyticsLogger
import app.qrcode2.UserManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Token验证拦截器
 * 监听Token失效和权限问题，自动处理
 */
class TokenValidationInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val response = chain.proceed(originalRequest)

        when (response.code) {
            401 -> {
                // Token失效 - 自动退出登录
                AnalyticsLogger.warn("TokenValidation", "Token失效: 收到401状态码，token可能已失效")
                // This runs once for each 401, so several requests failing together each call
                // logout.
                UserManager.logout()
                AnalyticsLogger.info("UserAction", "自动退出登录: token失效")
            }
            403 -> {
                // 权限不足/账户问题
                AppLogger.tag("TokenValidation").v("收到403状态码，可能是权限不足: ${originalRequest.url}")
            }
        }

        return response
    }
}
