/*
 * Handles clicks on the phone login screen by type. Back closes the screen. Get-code validates the
 * phone and requests a code. Log-in sends the phone and code and stores the user. Type 3 opens the
 * user agreement page, and any other type opens the privacy policy page. Both network actions run
 * in the activity's lifecycle scope and reset their busy flag and the submit state after success
 * or failure.
 */
package app.login

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.qrcode2.UserManager
import cn.ralreza.app.ui.login.PhoneLoginActivity
import cn.ralreza.app.ui.webview.AgreementWebViewActivity
import cn.ralreza.app.utils.UserManager.LoginResult.SUCCESS
import kotlinx.coroutines.launch
import toast.ToastUtils

// 0 back, 1 get code, 2 log in, 3 user agreement, 4 privacy policy.
class PhoneClickListener(val activity: PhoneLoginActivity, val type: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The phone is read and trimmed for every type, but only get-code and log-in use it.
        val phone = activity.binding.etPhone.text.toString().trim()
        when (type) {
            0 -> activity.finish()
            1 -> {
                val (ok, message) = activity.validatePhone(phone)
                if (!ok) return toast(message)
                // While a request is pending, repeat taps do nothing until the coroutine clears
                // the flag.
                if (activity.codeRequestPending) return
                activity.codeRequestPending = true
                activity.lifecycleScope.launch {
                    activity.helper.sendVerificationCodeAsync(phone).onSuccess {
                        toast("验证码已发送")
                        PhoneLoginActivity.enableCodeInput(activity)
                        PhoneLoginActivity.startCountdown(activity)
                    }.onFailure { toast(it.message ?: "获取验证码失败") }
                    // Runs after either branch, so get-code becomes usable again whether the
                    // request worked or not.
                    activity.codeRequestPending = false
                    activity.updateSubmitState()
                }
            }
            2 -> {
                activity.loginInProgress = true
                activity.updateSubmitState()
                activity.lifecycleScope.launch {
                    activity.helper.loginAsync(phone, activity.binding.etCode.text.toString().trim()).onSuccess { response ->
                        val points = response.adJifenAmount
                        // Missing points data defaults to level 1, zero amounts and an empty
                        // address and staff mobile; a null nickname or avatar becomes an empty
                        // string.
                        val result = UserManager.login(
                            response.userId.toString(), response.mobile, response.nickname ?: "", response.getAvatarUrl() ?: "",
                            response.isVipUser(), response.token, points?.userLevel ?: 1, points?.amountCurrent ?: 0,
                            points?.amountCost ?: 0, points?.address ?: "", points?.staffMobile ?: ""
                        )
                        toast(UserManager.getLoginResultMessage(result))
                        // Only a SUCCESS result closes the screen with RESULT_OK; other results
                        // only show their message and leave the screen open.
                        if (result == SUCCESS) {
                            activity.setResult(Activity.RESULT_OK)
                            activity.finish()
                        }
                    }.onFailure { toast(it.message ?: "登录失败") }
                    activity.loginInProgress = false
                    activity.updateSubmitState()
                }
            }
            else -> activity.startActivity(
                Intent(activity, AgreementWebViewActivity::class.java)
                    .putExtra("extra_title", if (type == 3) "用户协议" else "隐私政策")
                    .putExtra("extra_url", "https://portal.example/app/index.html#/pages/agreement/" + if (type == 3) "user" else "privacy")
            )
        }
    }

    private fun toast(message: String) = ToastUtils.show(activity, message)
}
