package cn.ralreza.app.network.model

/**
 * Token过期或无效异常
 */
class TokenExpiredException(message: String) : Exception(message)
