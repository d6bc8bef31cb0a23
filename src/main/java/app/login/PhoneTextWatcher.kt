package app.login

import android.text.Editable
import android.text.TextWatcher
import cn.ralreza.app.ui.login.PhoneLoginActivity

// Type 0 watches the phone field, type 1 the code field; either change re-checks the buttons.
class PhoneTextWatcher(val activity: PhoneLoginActivity, val type: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) = activity.updateSubmitState()
}
