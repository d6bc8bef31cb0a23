package cn.ralreza.ad.drama

/**
 * SDK 启动失败异常（包含启动错误信息）。
 */
class DramaSdkStartException(
    message: String,
    cause: Throwable? = null
) : RuntimeException(message, cause)
