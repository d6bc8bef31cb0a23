package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import cn.ralreza.app.R

class DialogPrivacyAgreementBinding private constructor(
    val root: View,
    val tvTitle: TextView,
    val tvMessage: TextView,
    val btnCancel: Button,
    val btnConfirm: Button,
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false): DialogPrivacyAgreementBinding {
            val view = inflater.inflate(R.layout.dialog_privacy_agreement, parent, false)
            if (attach) parent?.addView(view)
            return bind(view)
        }

        @JvmStatic
        fun bind(view: View) = DialogPrivacyAgreementBinding(
            view,
            view.findViewById(R.id.tv_title),
            view.findViewById(R.id.tv_message),
            view.findViewById(R.id.btn_cancel),
            view.findViewById(R.id.btn_confirm),
        )
    }
}
