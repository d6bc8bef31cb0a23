/*
 * Handles the youth mode screen's buttons through the settings store. Type 2 flips the stored
 * youth_mode_enabled flag and refreshes the button. Any other type, not only 1, opens a dialog for
 * entering and storing a password.
 */
package youth

import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import cn.ralreza.app.ui.youthmode.YouthModeActivity
import settings.SettingsStore
import toast.ToastUtils

/** YouthModeActivity buttons: 1 sets the password, 2 toggles youth mode. */
class YouthModeClickListener(private val activity: YouthModeActivity, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val store = SettingsStore.getInstance()
        if (type == 2) {
            // A missing key reads false, so the first toggle turns youth mode on.
            store.putBoolean("youth_mode_enabled", !store.getBoolean("youth_mode_enabled"))
            activity.updateYouthModeButton()
            return
        }
        val input = EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            hint = "请输入4位数字密码"
        }
        AlertDialog.Builder(activity).setTitle("设置密码").setView(input)
            .setPositiveButton("确定") { _, _ ->
                val password = input.text.toString()
                // Only the length is checked here. For example, 1234 is stored, while 123 only
                // shows the hint again and leaves the old password.
                if (password.length == 4) {
                    store.putString("youth_mode_password", password)
                    ToastUtils.show(activity, "密码设置成功")
                } else {
                    ToastUtils.show(activity, "请输入4位数字密码")
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
