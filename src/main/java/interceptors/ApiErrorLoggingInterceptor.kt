/*
 * Checks each successful HTTP response for an application error code in its JSON body and reports
 * any code other than "0" to CrashManager as a business error. The response is always passed on
 * unchanged. Failed HTTP responses are not inspected, and bodies that cannot be parsed as a JSON
 * object are only logged.
 */
package interceptors

import J2.AppLogger
import cn.ralreza.crash.CrashManager
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject

class ApiErrorLoggingInterceptor : Interceptor {
    
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        
        // 只检查成功的HTTP响应
        if (response.isSuccessful) {
            // Long.MAX_VALUE puts no cap on how much of the body is copied, so the whole payload
            // is held in memory once more for the check.
            val responseBody = response.peekBody(Long.MAX_VALUE) // 不会消费原始响应体
            val responseString = responseBody.string()
            
            try {
                // 解析JSON检查业务码
                val jsonResponse = JSONObject(responseString)
                // A missing code field gives the empty string, which is not "0", so a JSON object
                // without a code is reported as an error too.
                val code = jsonResponse.optString("code", "")
                
                // 如果code不等于"0"，表示业务错误
                if (code != "0") {
                    val msg = jsonResponse.optString("msg", "unknown")
                    val url = request.url.toString()
                    val method = request.method
                    AppLogger.tag("ApiErrorLogging").v("API业务错误 - URL: $url, Code: $code, Msg: $msg")
                    
                    // 创建详细的错误信息map; the request body, which may hold credentials or personal data,
                    // is not part of it.
                    val businessErrorDetails = mutableMapOf<String, String>().apply {
                        put("api_url", url)
                        put("api_method", method)
                        put("errorCode", code)
                        put("errorMessage", msg)
                    }
                    
                    // 上报业务错误
                    CrashManager.reportBusinessError(
                        errorType = "API_ERROR",
                        errorMessage = "API响应错误: $code - $msg",
                        details = businessErrorDetails
                    )
                }
            } catch (e: Exception) {
                // Reached when the body is not a JSON object, for example a JSON array or plain
                // text; no report is made and the response is still returned.
                AppLogger.tag("ApiErrorLogging").d("非标准API响应格式，跳过错误检查")
            }
        }
        
        return response
    }
}
