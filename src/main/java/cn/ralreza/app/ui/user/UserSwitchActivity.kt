/*
 * Lets the user pick between the current account and one other stored account, or add an account
 * by logging in with another phone number. onCreate fills two radio buttons from UserManager and
 * passes this activity to UserSwitchCheckListener for check changes. Adding an account goes
 * through an activity-result launcher. On RESULT_OK the activity is recreated, so onCreate
 * rebuilds the list from storage.
 */
package cn.ralreza.app.ui.user

import app.qrcode2.UserManager
import R.UserSwitchCheckListener
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import cn.ralreza.app.R
import cn.ralreza.app.ui.login.PhoneLoginActivity
import com.gyf.immersionbar.ImmersionBar

class UserSwitchActivity : AppCompatActivity() {

    private lateinit var ivBack: ImageView
    private lateinit var rgUsers: RadioGroup
    /**
     * Public, unlike the other views, so they can be reached through the activity reference given
     * to the check listener.
     */
    lateinit var rbCurrentUser: RadioButton
    lateinit var rbOtherUser: RadioButton
    private lateinit var llAddAccount: LinearLayout
    /**
     * Registered as a property initializer, because the Activity Result API needs registration
     * before the activity is started.
     */
    private val accountLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // 账号列表页返回时刷新页面
        if (it.resultCode == Activity.RESULT_OK) {
            recreate()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_switch)

        // 初始化状态栏设置
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarColor(android.R.color.white)
        immersionBar.statusBarDarkFont(true)
        immersionBar.fitsSystemWindows(false)
        immersionBar.keyboardEnable(true, 1)
        immersionBar.init()

        // 初始化视图
        ivBack = findViewById(R.id.back_button)
        rgUsers = findViewById(R.id.user_radio_group)
        rbCurrentUser = findViewById(R.id.radio_current_user)
        rbOtherUser = findViewById(R.id.radio_other_user)
        llAddAccount = findViewById(R.id.add_account_layout)

        // 加载用户数据
        val currentUser = UserManager.getCurrentUser()
        // The stored current_user_id is compared with each userId, which keeps the current account
        // out of the other-user choice.
        val currentUserId = UserManager.storage.getString("current_user_id")
        val userList = UserManager.getAllUsers().filter { it.userId != currentUserId }

        // 设置当前用户
        currentUser?.let {
            rbCurrentUser.text = it.mobile
            rbCurrentUser.isChecked = true
        }

        // 设置其他用户
        if (userList.isNotEmpty()) {
            rbOtherUser.text = userList[0].mobile
            rbOtherUser.visibility = View.VISIBLE
        } else {
            rbOtherUser.visibility = View.GONE
        }

        // 始终显示添加账号选项
        llAddAccount.visibility = View.VISIBLE

        // 设置监听器
        ivBack.setOnClickListener { finish() }

        // Attached after rbCurrentUser is checked, so the initial selection does not trigger the
        // listener.
        rgUsers.setOnCheckedChangeListener(UserSwitchCheckListener(this))

        // 添加账号监听
        llAddAccount.setOnClickListener {
            // 添加账号即登录另一个手机号
            accountLauncher.launch(Intent(this, PhoneLoginActivity::class.java))
        }
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }
}
