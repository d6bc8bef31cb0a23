/*
 * Passes a page state, title, message and optional action straight to StateView.show.
 */
package states

import cn.ralreza.app.ui.common.PageState
import cn.ralreza.app.ui.common.StateView

object AnalyticsLogger {
    fun setState(view: StateView, state: PageState, title: String?, message: String?, action: (() -> Any?)?) =
        view.show(state, title, message, action)
}
