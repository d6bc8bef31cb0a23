/*
 * Draws a centered vertical stack of progress bar, icon, title, message and one button, and sets
 * each child's visibility from a single PageState. Every state change goes through show, which
 * rewrites all five children, so each call fully replaces what the previous state displayed. The
 * helpers fix the state: showLoading gives LOADING, showEmpty gives EMPTY and showError always
 * gives SERVER_ERROR; the other states are reached only by calling show directly.
 */
package cn.ralreza.app.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.ui.callbacks.ActionRunnable
import app.ui.callbacks.ViewClickDispatcher

enum class PageState { LOADING, CONTENT, EMPTY, NETWORK_ERROR, SERVER_ERROR, TOKEN_EXPIRED }

/** Loading, empty, error and token-expired page states over the content; gone for CONTENT. */
class StateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    val progress = ProgressBar(context)
    val icon = ImageView(context)
    val titleView = TextView(context).apply { textSize = 16f }
    val messageView = TextView(context).apply { gravity = Gravity.CENTER }
    val button = Button(context)
    var state = PageState.CONTENT
        private set
    /** Run by the button (ViewClickDispatcher 1): retry, or login for TOKEN_EXPIRED. */
    var onRetry: (() -> Any?)? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        for (v in listOf(progress, icon, titleView, messageView, button)) addView(v)
        button.setOnClickListener(ViewClickDispatcher(1, this))
        // Starting in CONTENT leaves the view gone until some other state is shown.
        show(PageState.CONTENT, null, null, null)
    }

    fun show(state: PageState, title: String?, message: String?, action: (() -> Any?)?, iconRes: Int? = null) {
        this.state = state
        visibility = if (state == PageState.CONTENT) GONE else VISIBLE
        progress.visibility = if (state == PageState.LOADING) VISIBLE else GONE
        // Resource 0 clears any earlier image when no icon is given.
        icon.setImageResource(iconRes ?: 0)
        icon.visibility = if (iconRes == null) GONE else VISIBLE
        titleView.text = title
        titleView.visibility = if (title.isNullOrEmpty()) GONE else VISIBLE
        messageView.text = message
        messageView.visibility = if (message.isNullOrEmpty()) GONE else VISIBLE
        val expired = state == PageState.TOKEN_EXPIRED
        // TOKEN_EXPIRED always gets a non-null handler, falling back to ActionRunnable(1, this)
        // when no action is passed, so its button is always shown; showEmpty passes null, so its
        // button is hidden.
        onRetry = if (expired) action ?: ActionRunnable(1, this) else action
        button.text = if (expired) "去登录" else "重试"
        button.visibility = if (onRetry == null) GONE else VISIBLE
    }

    fun showLoading(message: String) = show(PageState.LOADING, null, message, null)

    fun showEmpty(title: String, message: String, iconRes: Int? = null) =
        show(PageState.EMPTY, title, message, null, iconRes)

    fun showError(title: String, message: String, iconRes: Int? = null, onRetry: (() -> Any?)? = null) =
        show(PageState.SERVER_ERROR, title, message, onRetry, iconRes)
}
