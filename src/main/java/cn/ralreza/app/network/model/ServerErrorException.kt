package cn.ralreza.app.network.model

/**
 * 服务端错误异常
 */
class ServerErrorException(message: String) : Exception(message)
