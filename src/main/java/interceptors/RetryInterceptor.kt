/*
 * Resends requests with idempotent methods, making up to three attempts in all; other methods pass
 * straight through after one call. Success and 4xx responses are returned at once. Other failing
 * responses are retried immediately. An IOException is retried after a 1 s and then a 2 s pause,
 * but only if it is judged retryable. Otherwise it is rethrown, and the final attempt rethrows as
 * well.
 */
package interceptors

import J2.AppLogger
import M1.AnalyticsLogger
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 在网络错误和服务器错误时重试请求
 *
 * Only requests that are safe to resend (idempotent methods) are retried; any other request, such
 * as the POST of a points exchange, is sent once.
 */
class RetryInterceptor : Interceptor {
    
    private companion object {
        /**
         * This is the total number of attempts, including the first, not the number of extra
         * retries.
         */
        const val MAX_RETRY_COUNT = 3
        const val RETRY_DELAY_MS = 1000L
        /**
         * These are matched against the lowercased exception message, so "Connection reset"
         * matches "connection".
         */
        val RETRYABLE_ERROR_KEYWORDS = listOf("timeout", "connection", "network", "socket")
        val IDEMPOTENT_METHODS = setOf("GET", "HEAD", "OPTIONS", "PUT", "DELETE")
    }
    
    /**
     * 检查HTTP requests response状态码是否可重试
     * HTTP错误码 400-499 为客户端错误，不需要重试
     */
    private fun isRetryableHttpError(code: Int): Boolean = code !in 400..499
    
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.method !in IDEMPOTENT_METHODS) {
            return chain.proceed(request)
        }
        var lastException: IOException? = null
        var lastResponse: Response? = null
        
        // repeat is inline, so each return inside the lambda leaves intercept itself, not just the
        // current attempt.
        repeat(MAX_RETRY_COUNT) { attempt ->
            try {
                AnalyticsLogger.debug("RetryInterceptor", "Request attempt ${attempt + 1}/$MAX_RETRY_COUNT: ${request.url}")
                
                // 关闭之前的响应
                lastResponse?.close()
                
                // 执行请求
                val response = chain.proceed(request)
                // The response is kept so that it can be closed before the next attempt and
                // returned if the attempts run out on server errors.
                lastResponse = response
                
                when {
                    response.isSuccessful -> {
                        AnalyticsLogger.debug("RetryInterceptor", "Request successful on attempt ${attempt + 1}")
                        return response
                    }
                    
                    // Example: 404 is returned here without retry, while 503, or a 3xx that
                    // reaches this interceptor, goes on to another attempt.
                    !isRetryableHttpError(response.code) -> {
                        AnalyticsLogger.warn("RetryInterceptor", "Client error ${response.code}, no retry needed")
                        return response
                    }
                    
                    else -> {
                        AnalyticsLogger.warn("RetryInterceptor", "Server error ${response.code}, attempt ${attempt + 1}")
                    }
                }
                
            } catch (e: IOException) {
                lastException = e
                AnalyticsLogger.errorWithCause("RetryInterceptor", "Network error on attempt ${attempt + 1}: ${e.message}", e)
                
                // Timeouts and unknown hosts are always retried; any other IOException is retried
                // only if its message contains one of the keywords.
                val shouldRetry = when (e) {
                    is SocketTimeoutException, is UnknownHostException -> true
                    else -> RETRYABLE_ERROR_KEYWORDS.any { keyword ->
                        e.message?.lowercase()?.contains(keyword) == true
                    }
                }
                
                if (!shouldRetry) {
                    AnalyticsLogger.warn("RetryInterceptor", "Non-retryable error: ${e.javaClass.simpleName}")
                    throw e
                }
                
                // On the third attempt the exception is rethrown instead of sleeping, so no pause
                // follows the final attempt.
                if (attempt == MAX_RETRY_COUNT - 1) {
                    AnalyticsLogger.error("RetryInterceptor", "All retry attempts failed, throwing last exception")
                    throw e
                }
                
                try {
                    // 退避等待：1秒, 2秒
                    val delayMs = RETRY_DELAY_MS * (1 shl attempt)
                    Thread.sleep(delayMs)
                } catch (ie: InterruptedException) {
                    // This restores the interrupt flag that the catch cleared, and rethrows the
                    // interruption as an IOException, which is the type intercept declares.
                    Thread.currentThread().interrupt()
                    throw IOException("Request interrupted", ie)
                }
            }
        }
        
        // 所有尝试均为服务器错误时返回最后的响应
        lastResponse?.let { response ->
            AppLogger.tag("RetryInterceptor").v("Returning unsuccessful response: ${response.code}")
            return response
        }
        
        lastException?.let { exception ->
            AppLogger.tag("RetryInterceptor").e("No successful response, throwing last exception: ${exception.message}")
            throw exception
        }
        
        // Reached only if no attempt left either a response or an exception.
        throw IOException("Unexpected state in retry interceptor")
    }
}
