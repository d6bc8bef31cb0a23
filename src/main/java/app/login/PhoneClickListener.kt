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
        val a = activity
        val phone = a.binding.etPhone.text.toString().trim()
        when (type) {
            0 -> a.finish()
            1 -> {
                val (ok, message) = a.validatePhone(phone)
                if (!ok) return toast(message)
                if (a.pendingFlag) return
                a.pendingFlag = true
                a.lifecycleScope.launch {
                    a.helper.sendVerificationCodeAsync(phone).onSuccess {
                        toast("验证码已发送")
                        PhoneLoginActivity.enableCodeInput(a)
                        PhoneLoginActivity.startCountdown(a)
                    }.onFailure { toast(it.message ?: "获取验证码失败") }
                    a.pendingFlag = false
                    a.updateSubmitState()
                }
            }
            2 -> {
                a.loginInProgress = true
                a.updateSubmitState()
                a.lifecycleScope.launch {
                    a.helper.loginAsync(phone, a.binding.etCode.text.toString().trim()).onSuccess { r ->
                        val j = r.adJifenAmount
                        val result = UserManager.login(
                            r.userId.toString(), r.mobile, r.nickname ?: "", r.getAvatarUrl() ?: "", r.isVipUser(), r.token,
                            j?.userLevel ?: 1, j?.amountCurrent ?: 0, j?.amountCost ?: 0, j?.address ?: "", j?.staffMobile ?: ""
                        )
                        toast(UserManager.getLoginResultMessage(result))
                        if (result == SUCCESS) {
                            a.setResult(Activity.RESULT_OK)
                            a.finish()
                        }
                    }.onFailure { toast(it.message ?: "登录失败") }
                    a.loginInProgress = false
                    a.updateSubmitState()
                }
            }
            else -> a.startActivity(
                Intent(a, AgreementWebViewActivity::class.java)
                    .putExtra("extra_title", if (type == 3) "用户协议" else "隐私政策")
                    .putExtra("extra_url", "https://portal.example/app/index.html#/pages/agreement/" + if (type == 3) "user" else "privacy")
            )
        }
    }

    private fun toast(message: String) = ToastUtils.show(activity, message)
}
