package cn.ralreza.app.ui.drama

/**
 * 短剧初始化异常
 *
 * @param message 异常信息
 * @param cause 原始异常
 */
class DramaInitException(message: String, cause: Throwable? = null)
    : RuntimeException(message, cause)
