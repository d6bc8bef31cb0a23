package cn.ralreza.app.network.model

/**
 * 网络错误异常
 */
class NetworkErrorException(message: String) : Exception(message)
