package R

import logging.AppLogger
import toast.ToastUtils
import app.qrcode2.UserManager
import cn.ralreza.app.R
import cn.ralreza.app.ui.user.UserSwitchActivity
import android.app.Activity
import android.widget.RadioGroup

/**
 * User switch check listener
 * 用户切换选择监听器
 */
class UserSwitchCheckListener(
    private val activity: UserSwitchActivity
) : RadioGroup.OnCheckedChangeListener {

    companion object {
        private const val TAG = "UserManager"
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Picking the current account only shows a toast; nothing is stored or finished.
        if (checkedId == R.id.radio_current_user) {
            ToastUtils.showToast(activity, "当前已是此账号")
            return
        }

        if (checkedId == R.id.radio_other_user) {
            val selectedMobile = activity.rbOtherUser.text.toString()
            // An empty label does nothing: no toast, no result.
            if (selectedMobile.isNotEmpty()) {
                // The user is matched by the mobile number in the radio label; the first match
                // wins.
                val userInfo = UserManager.getAllUsers().find { it.mobile == selectedMobile }

                if (userInfo == null) {
                    AppLogger.w(TAG) { "Target user not found: $selectedMobile" }
                    ToastUtils.showError(activity, "切换账号失败")
                    // Checking the current radio fires this listener again with
                    // radio_current_user, which shows that toast as well.
                    activity.rbCurrentUser.isChecked = true // Reset to current user
                    return
                }

                // Storage keeps the userId, while the crash reporter is given the mobile number.
                val userId = userInfo.userId
                // Update current user id in storage
                UserManager.storage.putString("current_user_id", userId)
                // 更新CrashManager中的用户ID
                cn.ralreza.crash.CrashManager.setUserId(userInfo.mobile)
                // Log and Toast
                AppLogger.d(TAG) { "Switched to user: $selectedMobile" }
                ToastUtils.showSuccess(activity, "切换账号成功")
                // Set result and finish
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }
    }
}
