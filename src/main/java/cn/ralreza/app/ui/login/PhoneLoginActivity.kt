/*
 * Phone-number login screen. onCreate sets up the status bar, resets the code input UI and
 * attaches listeners that call back into the activity with integer selectors. updateSubmitState
 * recomputes whether the get-code and login buttons are enabled, based on the field contents and
 * the counting and loginInProgress flags. The companion helpers enable the code field, flip the
 * countdown state and start the timer that onDestroy cancels.
 */
package cn.ralreza.app.ui.login

import app.logging.AppLogger

import app.data.CompositeHandler
import app.login.AgreementCheckListener
import app.login.CodeCountDownTimer
import app.login.PhoneClickListener
import app.login.PhoneTextWatcher
import app.qrcode2.UserManager

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import cn.ralreza.app.databinding.ActivityPhoneLoginBinding

import com.gyf.immersionbar.ImmersionBar

import java.util.regex.Pattern

class PhoneLoginActivity : AppCompatActivity() {

    lateinit var binding: ActivityPhoneLoginBinding
    var loginInProgress = false // 登录中状态
    /**
     * True while a code countdown runs; startCountdown sets it, and while it is set validatePhone
     * fails.
     */
    var counting = false
    val helper = CompositeHandler(2)
    var countDownTimer: CodeCountDownTimer? = null
    var codeRequestPending = false




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPhoneLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 沉浸式状态栏设置
        ImmersionBar.with(this).apply {
            statusBarColor(android.R.color.white)
            statusBarDarkFont(true)
            fitsSystemWindows(false)
            keyboardEnable(true, 1)
        }.init()
        // Resets the code field and shows the get-code button rather than the countdown label at
        // start.
        binding.etCode.isEnabled = true
        binding.etCode.hint = "请输入验证码"
        binding.tvGetCode.visibility = View.VISIBLE
        binding.tvCountdown.visibility = View.GONE

        // 使用 TextWatcher 监听文本变化
        binding.etPhone.addTextChangedListener(PhoneTextWatcher(this, 0))
        binding.etCode.addTextChangedListener(PhoneTextWatcher(this, 1))

        // 监听复选框状态变化
        binding.cbAgreement.setOnCheckedChangeListener(AgreementCheckListener(this, 0))
        // Runs once so the buttons reflect the empty fields before any text change.
        updateSubmitState()

        binding.ivBack.setOnClickListener(PhoneClickListener(this, 0))
        binding.tvGetCode.setOnClickListener(PhoneClickListener(this, 1))
        binding.tvLogin.setOnClickListener(PhoneClickListener(this, 2))
        binding.tvUserAgreement.setOnClickListener(PhoneClickListener(this, 3))
        binding.tvPrivacy.setOnClickListener(PhoneClickListener(this, 4))
    }

    /**
     * 验证手机号
     */
    fun validatePhone(phone: String): Pair<Boolean, String> {
        // Checks run in order and the first failure wins; the account checks apply only while
        // someone is logged in.
        if (!isValidPhone(phone)) return Pair(false, "手机号格式不正确")
        if (counting) return Pair(false, "验证码倒计时中")
        if (UserManager.isLoggedIn()) {
            val currentUser = UserManager.getCurrentUser()
            val userList = UserManager.getAllUsers()
            if (currentUser?.mobile == phone) return Pair(false, "当前已是该账号")
            // A null user list counts as no match.
            if (userList?.any { it.mobile == phone } == true) return Pair(false, "该账号已存在")
            if (!UserManager.canAddUser()) return Pair(false, "账号数量已达上限")
        }
        return Pair(true, "")
    }

    /**
     * 更新提交按钮状态
     */
    fun updateSubmitState() {
        val phone = binding.etPhone.text.toString().trim()
        val code = binding.etCode.text.toString().trim()

        // Only the flag is used here; the message is dropped.
        val (canSubmit, _) = validatePhone(phone)
        binding.tvGetCode.isEnabled = canSubmit
        binding.tvGetCode.alpha = if (canSubmit) 1.0f else 0.5f
        if (canSubmit) {
            binding.tvGetCode.setTextColor(ContextCompat.getColor(this, 2131035198))
        } else {
            binding.tvGetCode.setTextColor(ContextCompat.getColor(this, 2131035196))
        }

        // Login also needs exactly four digits: "13812345678" with "0421" enables it, but "42a1"
        // or "042" keep it off, as does loginInProgress.
        val canLogin = isValidPhone(phone) && code.length == 4 && code.all { it.isDigit() } && !loginInProgress
        binding.tvLogin.isEnabled = canLogin
        binding.tvLogin.alpha = if (canLogin) 1.0f else 0.5f
    }

    override fun onDestroy() {
        super.onDestroy()
        // Null-safe, so there is nothing to cancel if no countdown was ever started.
        countDownTimer?.cancel()
    }

    companion object {

        /**
         * 启用验证码输入框并获取焦点
         */
        fun enableCodeInput(activity: PhoneLoginActivity) {
            activity.binding.etCode.isEnabled = true
            activity.binding.etCode.hint = "请输入验证码"
            activity.binding.etCode.requestFocus()

            AppLogger.handler.setLogTag("PhoneLogin")
           CompositeHandler.logInfo()
        }
        fun startCountdown(activity: PhoneLoginActivity) {
            // Setting counting makes validatePhone fail, so get-code is disabled on the next
            // updateSubmitState.
            activity.counting = true
            activity.binding.tvGetCode.visibility = View.GONE
            activity.binding.tvCountdown.visibility = View.VISIBLE

            val timer = CodeCountDownTimer(activity)
            activity.countDownTimer = timer
            timer.start()
        }

        /**
         * Eleven characters, a 1, then 3-9, then nine digits: "13800000000" passes, but
         * "12800000000" fails on the second digit.
         */
        fun isValidPhone(phone: String): Boolean =
            phone.length == 11 && Pattern.matches("^1[3-9]\\d{9}$", phone)
    }
}
