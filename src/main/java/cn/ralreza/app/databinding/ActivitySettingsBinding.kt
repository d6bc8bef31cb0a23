/*
 * Exposes the settings screen's single action button; inflate adds the view to parent only when
 * attach is true and a parent is given.
 */
package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.ralreza.app.R

class ActivitySettingsBinding(val root: View) {
    val actionButton: View = root.findViewById(R.id.action_button)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            ActivitySettingsBinding(inflater.inflate(R.layout.activity_settings, parent, false).also { if (attach) parent?.addView(it) })
    }
}
