package views

import app.errorview.showContent
import cn.ralreza.app.ui.common.StateView

fun showContent(view: StateView) = view.showContent()
