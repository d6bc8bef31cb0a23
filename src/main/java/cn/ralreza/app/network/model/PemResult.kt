package cn.ralreza.app.network.model

/**
 * PEM 证书响应数据
 */
data class PemResult(
    val content: String?
)
