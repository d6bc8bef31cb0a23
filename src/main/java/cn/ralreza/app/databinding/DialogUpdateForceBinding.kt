/*
 * Holds the force-update dialog's version text and update button; the view takes parent's layout
 * params and is added to parent only when attach is true.
 */
package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.ralreza.app.R

class DialogUpdateForceBinding(val root: View) {
    val tvForceVersion: TextView = root.findViewById(R.id.tv_force_version)
    val btnForceUpdate: View = root.findViewById(R.id.btn_force_update)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            DialogUpdateForceBinding(inflater.inflate(R.layout.dialog_update_force, parent, false).also { if (attach) parent?.addView(it) })
    }
}
