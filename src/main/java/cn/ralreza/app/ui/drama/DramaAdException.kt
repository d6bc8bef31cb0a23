package cn.ralreza.app.ui.drama

/**
 * 广告相关异常
 *
 * @param event 事件名
 * @param detail 详细描述
 */
class DramaAdException(event: String, detail: String, cause: Throwable? = null)
    : RuntimeException("DramaAd[$event]: $detail", cause)
