/*
 * Holds the phone login screen's input fields, countdown, agreement checkbox and links, each found
 * by id when the binding is built.
 */
package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.ralreza.app.R

class ActivityPhoneLoginBinding(val root: View) {
    val ivBack: ImageView = root.findViewById(R.id.iv_back)
    val etPhone: EditText = root.findViewById(R.id.et_phone)
    val etCode: EditText = root.findViewById(R.id.et_code)
    val tvGetCode: TextView = root.findViewById(R.id.tv_get_code)
    val tvCountdown: TextView = root.findViewById(R.id.tv_countdown)
    val cbAgreement: CheckBox = root.findViewById(R.id.cb_agreement)
    val tvLogin: TextView = root.findViewById(R.id.tv_login)
    val tvUserAgreement: TextView = root.findViewById(R.id.tv_user_agreement)
    val tvPrivacy: TextView = root.findViewById(R.id.tv_privacy)

    companion object {
        // The view is always inflated without attaching, so it takes its layout params from
        // parent. It is added to parent only when attach is true and parent is non-null; a null
        // parent with attach true adds nothing.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false) =
            ActivityPhoneLoginBinding(inflater.inflate(R.layout.activity_phone_login, parent, false).also { if (attach) parent?.addView(it) })
    }
}
