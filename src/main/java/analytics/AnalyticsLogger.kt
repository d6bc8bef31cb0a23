/*
 * Several names map onto the same Log level: log, d and logDebug write at debug; i, logInfo,
 * logEvent and logSuccess write at info; w and logWarning write at warning; e writes at error. The
 * show and render methods only forward to StateView and its showError and showContent extensions.
 */
package analytics

import android.util.Log
import app.errorview.showContent
import app.errorview.showError
import cn.ralreza.app.ui.common.PageState
import cn.ralreza.app.ui.common.StateView

/** Plain logging through android.util.Log, and the page-state calls that drive [StateView]. */
object AnalyticsLogger {
    fun log(tag: String, msg: String) = Log.d(tag, msg)
    fun d(tag: String, msg: String) = Log.d(tag, msg)
    fun i(tag: String, msg: String) = Log.i(tag, msg)
    fun w(tag: String, msg: String) = Log.w(tag, msg)
    fun e(tag: String, msg: String) = Log.e(tag, msg)
    fun logDebug(tag: String, msg: String) = Log.d(tag, msg)
    fun logInfo(tag: String, msg: String) = Log.i(tag, msg)
    fun logEvent(tag: String, msg: String) = Log.i(tag, msg)
    fun logSuccess(tag: String, msg: String) = Log.i(tag, msg)
    fun logWarning(tag: String, msg: String) = Log.w(tag, msg)

    /**
     * The action may be null and is passed through as given; what the view does with it is up to
     * StateView.
     */
    fun showState(view: StateView, state: PageState, title: String?, message: String?, action: (() -> Any?)?) =
        view.show(state, title, message, action)

    fun renderLoading(view: StateView, message: String) = view.showLoading(message)

    fun renderError(view: StateView, throwable: Throwable, primaryAction: (() -> Unit)?, secondaryAction: (() -> Unit)?) =
        view.showError(throwable, primaryAction, secondaryAction)

    fun renderContent(view: StateView) = view.showContent()
}
