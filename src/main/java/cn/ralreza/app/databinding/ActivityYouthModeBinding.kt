package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import cn.ralreza.app.R

class ActivityYouthModeBinding private constructor(
    val root: View,
    val toolbar: Toolbar,
    val btnSetPassword: Button,
    val btnToggleYouthMode: Button,
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false): ActivityYouthModeBinding {
            val view = inflater.inflate(R.layout.activity_youth_mode, parent, false)
            if (attach) parent?.addView(view)
            return bind(view)
        }

        @JvmStatic
        fun bind(view: View) = ActivityYouthModeBinding(
            view,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.btn_set_password),
            view.findViewById(R.id.btn_toggle_youth_mode),
        )
    }
}
