package cn.ralreza.app.network

/**
 * 网络异常封装
 */
class NetworkException(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)
