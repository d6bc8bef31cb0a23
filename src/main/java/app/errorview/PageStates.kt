/*
 * Maps a StateView to a page state through AnalyticsLogger.showState. showContent shows content
 * with no title, message or action. showError picks the token-expired, network or server state
 * from the throwable's type, and uses a default message when the throwable has none. PageStates
 * exposes the same two calls as plain functions that take the view.
 */
package app.errorview

import analytics.AnalyticsLogger
import cn.ralreza.app.network.NetworkException
import cn.ralreza.app.network.model.NetworkErrorException
import cn.ralreza.app.network.model.ServerErrorException
import cn.ralreza.app.network.model.TokenExpiredException
import cn.ralreza.app.ui.common.PageState
import cn.ralreza.app.ui.common.StateView
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

const val INITIAL_VALUE = 0
private val cache = mutableMapOf<Any, Any>()

fun StateView.showContent() {
    AnalyticsLogger.showState(this, PageState.CONTENT, null, null, null)
}

fun StateView.showError(
    throwable: Throwable,
    onRetry: (() -> Unit)?,
    onLogin: (() -> Unit)? = null
) {
    // Any IOException, not only the listed subclasses, counts as a network error. Only the
    // token-expired state is wired to onLogin; every other state is wired to onRetry.
    when (throwable) {
        is TokenExpiredException -> {
            AnalyticsLogger.showState(this, PageState.TOKEN_EXPIRED, "登录已过期", throwable.message ?: "请重新登录后继续使用", onLogin)
        }
        is NetworkErrorException,
        is NetworkException,
        is UnknownHostException,
        is ConnectException,
        is SocketTimeoutException,
        is IOException -> {
            AnalyticsLogger.showState(this, PageState.NETWORK_ERROR, "网络连接失败", throwable.message ?: "请检查网络连接后重试", onRetry)
        }

        is ServerErrorException -> {
            AnalyticsLogger.showState(
                this,
                PageState.SERVER_ERROR,
                "服务暂时不可用",
                throwable.message ?: "服务器开小差了，请稍后重试",
                onRetry
            )
        }
        else -> {
            AnalyticsLogger.showState(this, PageState.SERVER_ERROR, "服务暂时不可用", throwable.message ?: "服务暂时不可用，请稍后重试", onRetry)
        }
    }
}

/** The same two calls in the form the screens call them. */
object PageStates {
    fun showContent(view: StateView) = view.showContent()

    fun showError(view: StateView, throwable: Throwable, onRetry: (() -> Unit)?, onLogin: (() -> Unit)? = null) =
        view.showError(throwable, onRetry, onLogin)
}
