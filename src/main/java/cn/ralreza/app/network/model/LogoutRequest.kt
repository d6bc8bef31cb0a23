package cn.ralreza.app.network.model

/**
 * 退出登录接口使用的空请求体
 */
object LogoutRequest
