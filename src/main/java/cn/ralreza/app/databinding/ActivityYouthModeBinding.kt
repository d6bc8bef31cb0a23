/*
 * Holds the youth mode screen's toolbar and its two buttons, one for setting a password and one
 * for toggling the mode, each found by id at construction.
 */
package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import cn.ralreza.app.R

class ActivityYouthModeBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val btnSetPassword: Button = root.findViewById(R.id.btn_set_password)
    val btnToggleYouthMode: Button = root.findViewById(R.id.btn_toggle_youth_mode)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityYouthModeBinding(inflater.inflate(R.layout.activity_youth_mode, null, false))
    }
}
