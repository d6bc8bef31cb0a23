package cn.ralreza.app.ui.user

import app.qrcode2.UserManager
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
import com.gyf.immersionbar.ImmersionBar

class UserSwitchActivity : AppCompatActivity() {

    private lateinit var ivBack: ImageView
    private lateinit var rgUsers: RadioGroup
    private lateinit var rbCurrentUser: RadioButton
    private lateinit var rbOtherUser: RadioButton
    private lateinit var llAddAccount: LinearLayout
    /**
     * This is registered as a field initializer because launchers must be registered before the
     * activity reaches STARTED.
     */
    private val accountLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // 账号列表页返回时刷新页面
        if (it.resultCode == Activity.RESULT_OK) {
            // Recreating reruns onCreate, so the user list is read again.
            recreate()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_switch)

        // 初始化状态栏设置
        val immersionBar = ImmersionBar.o(this)
        immersionBar.j(android.R.color.white)
        immersionBar.k(true)
        immersionBar.c(false)
        // 调整沉浸式栏参数
        val barParams = immersionBar.k
        val keyboardMode = barParams.r
        barParams.q = true
        barParams.r = keyboardMode
        immersionBar.r = true
        barParams.r = 1
        immersionBar.e()

        // 初始化视图
        ivBack = findViewById(R.id.back_button)
        rgUsers = findViewById(R.id.user_radio_group)
        rbCurrentUser = findViewById(R.id.radio_current_user)
        rbOtherUser = findViewById(R.id.radio_other_user)
        llAddAccount = findViewById(R.id.add_account_layout)

        // 加载用户数据
        val currentUser = UserManager.getCurrentUser()
        val currentUserId = UserManager.storage.getString("current_user_id")
        // These are the users other than the one whose id is stored as current, and only the first
        // of them is shown below.
        val userList = UserManager.getUserList().filter { it.userId != currentUserId }

        // 设置当前用户
        currentUser?.let {
            rbCurrentUser.text = it.mobile
            rbCurrentUser.isChecked = true
        }

        // 设置其他用户
        if (userList.isNotEmpty()) {
            val otherUser = userList[0]
            rbOtherUser.text = otherUser.mobile
            rbOtherUser.visibility = View.VISIBLE
        } else {
            rbOtherUser.visibility = View.GONE
        }

        // 始终显示添加账号选项
        llAddAccount.visibility = View.VISIBLE

        // 设置监听器
        ivBack.setOnClickListener { finish() }

        // The listener is set after the initial check so that filling the group does not trigger a
        // switch.
        rgUsers.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.radio_other_user) {
                // 切换到其他用户
                val activeUserId = UserManager.storage.getString("current_user_id")
                // The user is looked up again at click time with the same first-non-current rule
                // that filled rbOtherUser.
                val otherUser = UserManager.getUserList().firstOrNull { it.userId != activeUserId }
                if (otherUser != null) {
                    UserManager.switchUser(otherUser.userId)
                    // 重新加载数据
                    recreate()
                }
            }
        }

        // 添加账号监听
        llAddAccount.setOnClickListener {
            // 启动账号列表页，交由页面处理
            accountLauncher.launch(Intent(this, AccountListActivity::class.java))
        }
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }
}
