/*
 * Wraps suspend backend calls in Kotlin Result values and maps their failures to user-facing
 * messages. safeApiCall and safeApiCallUnit run a block returning a BaseResponse and sort the
 * response into success, expired token or server error. They turn thrown socket and other
 * exceptions into logged, crash-reported NetworkException failures, and let coroutine cancellation
 * propagate. errorMessageOf reads such a Result back and picks a display string. The two call
 * wrappers repeat the same branches and catch clauses.
 */
package app.network.extensions

import app.data.CompositeHandler
import app.utils.AppLogger
import cn.ralreza.app.network.NetworkException
import cn.ralreza.app.network.model.BaseResponse
import cn.ralreza.app.network.model.ServerErrorException
import cn.ralreza.app.network.model.TokenExpiredException
import cn.ralreza.crash.CrashManager
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException

/** Maps the failure held by [result] to a user-facing message. */
fun errorMessageOf(result: Result<*>): String {
    // A successful Result gives null here, which no branch matches, so it falls through to the
    // fallback text.
    val e = result.exceptionOrNull()
    // Raw socket exceptions are reached only if a Result holds them unwrapped, because safeApiCall
    // wraps them in NetworkException.
    when (e) {
        is TokenExpiredException -> return "登录已过期，请重新登录"
        is ServerErrorException -> return e.message ?: "请求失败"
        is NetworkException -> return e.message ?: "网络请求失败"
        is java.net.UnknownHostException -> return "网络连接失败，请检查网络设置"
        is java.net.ConnectException -> return "服务器连接失败，请稍后重试"
        is java.net.SocketTimeoutException -> return "请求超时，请稍后重试"
        else -> { }
    }
    // The exception's own message wins; the fixed fallback is used only when that message is null
    // or there is no exception.
    return e?.message ?: "未知错误"
}

/**
 * Runs [block] and wraps its response data in a [Result]; network errors are
 * reported and turned into [NetworkException] failures.
 */
suspend fun <T> safeApiCall(block: suspend () -> BaseResponse<T>): Result<T> = try {
    val response = block()
    if (response.isSuccess()) {
        // This IllegalStateException lands in the generic Exception catch below, is crash-reported
        // and comes back as a NetworkException failure.
        val resultData = response.result ?: throw IllegalStateException("Success response with null result")
        Result.success(resultData)
    } else if (response.isTokenExpired()) {
        AppLogger.setLogTag("NetworkExtensions")
        CompositeHandler.logVerbose { "Token expired, throwing TokenExpiredException" }
        // This is thrown inside the try, so the TokenExpiredException catch below logs it and
        // returns it as a failure instead of letting it escape.
        throw TokenExpiredException("Token已过期，请重新登录")
    } else {
        AppLogger.setLogTag("NetworkExtensions")
        CompositeHandler.logWarning { "API error: ${response.code} - ${response.msg}" }
        // A blank server message is replaced by text carrying the code, e.g. code 500 with msg ""
        // gives a message ending in (500).
        val errorMsg = response.msg.ifBlank { "请求失败(${response.code})" }
        Result.failure(ServerErrorException(errorMsg))
    }
} catch (e: TokenExpiredException) {
    AppLogger.setLogTag("NetworkExtensions")
    CompositeHandler.logVerbose { "Token expired exception caught" }
    Result.failure(e)
} catch (e: UnknownHostException) {
    AppLogger.setLogTag("NetworkExtensions")
    CompositeHandler.logError { "Network connection failed" }
    // Each socket failure kind passes its own negative code to the crash report, and the returned
    // NetworkException keeps the original exception as its cause.
    CrashManager.reportNetworkError("unknown", -1, "网络连接失败: ${e.message}")
    Result.failure(NetworkException("网络连接失败，请检查网络设置", e))
} catch (e: ConnectException) {
    AppLogger.setLogTag("NetworkExtensions")
    CompositeHandler.logError { "Server connection failed" }
    CrashManager.reportNetworkError("unknown", -2, "服务器连接失败: ${e.message}")
    Result.failure(NetworkException("服务器连接失败，请稍后重试", e))
} catch (e: SocketTimeoutException) {
    AppLogger.setLogTag("NetworkExtensions")
    CompositeHandler.logError { "Request timeout" }
    CrashManager.reportNetworkError("unknown", -3, "请求超时: ${e.message}")
    Result.failure(NetworkException("请求超时，请稍后重试", e))
} catch (e: CancellationException) {
    // Cancellation is no failure: it goes on up, so the cancelled coroutine stops.
    throw e
} catch (e: Exception) {
    // CancellationException is an Exception, so its clause must stay above this one or
    // cancellation would be swallowed here.
    AppLogger.setLogTag("NetworkExtensions")
    CompositeHandler.logError { "Unexpected error" }
    CrashManager.reportException(e)
    Result.failure(NetworkException("请求失败：${e.message}", e))
}

/** Same as [safeApiCall], but ignores the response data. */
suspend fun <T> safeApiCallUnit(block: suspend () -> BaseResponse<T>): Result<Unit> = try {
    val response = block()
    if (response.isSuccess()) {
        // Unlike safeApiCall, a success with a null result still counts as success, since the data
        // is dropped.
        Result.success(Unit)
    } else if (response.isTokenExpired()) {
        AppLogger.setLogTag("NetworkExtensions")
        CompositeHandler.logVerbose { "Token expired, throwing TokenExpiredException" }
        throw TokenExpiredException("Token已过期，请重新登录")
    } else {
        AppLogger.setLogTag("NetworkExtensions")
        CompositeHandler.logWarning { "API error: ${response.code} - ${response.msg}" }
        val errorMsg = response.msg.ifBlank { "请求失败(${response.code})" }
        Result.failure(ServerErrorException(errorMsg))
    }
} catch (e: TokenExpiredException) {
    AppLogger.setLogTag("NetworkExtensions")
    CompositeHandler.logVerbose { "Token expired exception caught" }
    Result.failure(e)
} catch (e: UnknownHostException) {
    AppLogger.setLogTag("NetworkExtensions")
    CompositeHandler.logError { "Network connection failed" }
    CrashManager.reportNetworkError("unknown", -1, "网络连接失败: ${e.message}")
    Result.failure(NetworkException("网络连接失败，请检查网络设置", e))
} catch (e: ConnectException) {
    AppLogger.setLogTag("NetworkExtensions")
    CompositeHandler.logError { "Server connection failed" }
    CrashManager.reportNetworkError("unknown", -2, "服务器连接失败: ${e.message}")
    Result.failure(NetworkException("服务器连接失败，请稍后重试", e))
} catch (e: SocketTimeoutException) {
    AppLogger.setLogTag("NetworkExtensions")
    CompositeHandler.logError { "Request timeout" }
    CrashManager.reportNetworkError("unknown", -3, "请求超时: ${e.message}")
    Result.failure(NetworkException("请求超时，请稍后重试", e))
} catch (e: CancellationException) {
    // Cancellation is no failure: it goes on up, so the cancelled coroutine stops.
    throw e
} catch (e: Exception) {
    AppLogger.setLogTag("NetworkExtensions")
    CompositeHandler.logError { "Unexpected error" }
    CrashManager.reportException(e)
    Result.failure(NetworkException("请求失败：${e.message}", e))
}
