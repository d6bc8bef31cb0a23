/*
 * Holds the optional-update dialog's message and its cancel and update buttons, found by id;
 * inflate borrows parent's layout params and adds the view to parent only when attach is true.
 */
package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.ralreza.app.R

class DialogUpdateOptionalBinding(val root: View) {
    val tvOptionalMessage: TextView = root.findViewById(R.id.tv_optional_message)
    val btnOptionalCancel: View = root.findViewById(R.id.btn_optional_cancel)
    val btnOptionalUpdate: View = root.findViewById(R.id.btn_optional_update)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            DialogUpdateOptionalBinding(inflater.inflate(R.layout.dialog_update_optional, parent, false).also { if (attach) parent?.addView(it) })
    }
}
