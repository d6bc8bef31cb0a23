/*
 * The identity check skips attaching when the fragment's view was recreated or destroyed before
 * the SDK answered; failure results and the message are ignored.
 */
package app.drama

import android.view.View
import android.view.ViewGroup
import cn.ralreza.app.ui.drama.SimpleDramaFragment

/** 短剧SDK启动结果：成功且页面仍在时挂载短剧组件 */
class DramaStartCallback(
    private val fragment: SimpleDramaFragment,
    private val view: View
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, message: String?) {
        if (success && fragment.view === view) fragment.attachWidget(view as ViewGroup)
    }
}
