/*
 * Wraps a server reply whose code string decides the outcome: "0" means success, "401" means an
 * expired token, and any other value is an error described by msg. Each toResult overload first
 * runs the expiry check, which on 401 calls UserManager.logout and SessionStore.clear. It then
 * maps the reply to a Kotlin Result, failing with msg when result is null even though the code is
 * "0".
 */
package cn.ralreza.app.network.model

import app.qrcode2.UserManager
import logging.AppLogger
import session.SessionStore

data class BaseResponse<T>(
    val code: String,
    val msg: String,
    val result: T? = null
) {
    private fun handleTokenExpired() {
        if (isTokenExpired()) {
            // Token expired (401), clearing user data
            AppLogger.setLogTag("BaseResponse")
            UserManager.logout()
            SessionStore.clear()
        }
    }

    fun getDataOrNull(): T? = if (isSuccess()) result else null
    fun getErrorMessage(): String = msg
    fun isError(): Boolean = !isSuccess()
    fun isSuccess(): Boolean = code == "0"
    fun isTokenExpired(): Boolean = code == "401"

    fun <R> toResult(transform: (T) -> R): Result<R> {
        handleTokenExpired()
        return if (isSuccess() && result != null) {
            try {
                // Exceptions thrown by transform become a failed Result instead of propagating to
                // the caller.
                Result.success(transform(result))
            } catch (e: Exception) {
                Result.failure(e)
            }
        } else {
            Result.failure(
                if (isTokenExpired()) TokenExpiredException(msg) else Exception(msg)
            )
        }
    }

    fun toResult(): Result<T> {
        handleTokenExpired()
        return if (isSuccess() && result != null) {
            Result.success(result)
        } else {
            Result.failure(
                if (isTokenExpired()) TokenExpiredException(msg) else Exception(msg)
            )
        }
    }
}
