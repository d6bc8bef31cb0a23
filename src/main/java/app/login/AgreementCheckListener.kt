/*
 * Each check or uncheck of the box makes the login screen re-evaluate its submit state.
 */
package app.login

import android.widget.CompoundButton
import cn.ralreza.app.ui.login.PhoneLoginActivity

class AgreementCheckListener(val activity: PhoneLoginActivity, val type: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) = activity.updateSubmitState()
}
