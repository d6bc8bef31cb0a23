/*
 * Holds the privacy agreement dialog's title, message and two buttons; the layout is inflated
 * without a parent, so a dialog can take root directly as its content view.
 */
package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import cn.ralreza.app.R

class DialogPrivacyAgreementBinding(val root: View) {
    val tvTitle: TextView = root.findViewById(R.id.tv_title)
    val tvMessage: TextView = root.findViewById(R.id.tv_message)
    val btnCancel: Button = root.findViewById(R.id.btn_cancel)
    val btnConfirm: Button = root.findViewById(R.id.btn_confirm)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            DialogPrivacyAgreementBinding(inflater.inflate(R.layout.dialog_privacy_agreement, null, false))
    }
}
