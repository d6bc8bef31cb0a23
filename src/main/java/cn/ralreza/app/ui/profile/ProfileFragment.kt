/*
 * Shows the signed-in user's phone, level, store location, points and referral code from
 * UserManager, or blank fields and a login label when signed out. refreshUi is the only place
 * these views are filled. It runs once the view is inflated, on every resume and whenever
 * loginLauncher gets a result, and it returns early while no binding exists. Click and toolbar
 * handlers check login state first and open PhoneLoginActivity when there is no user. The binding
 * lives from onCreateView to onDestroyView.
 */
package cn.ralreza.app.ui.profile

import app.qrcode2.UserManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import cn.ralreza.app.R
import cn.ralreza.app.databinding.FragmentProfileBinding
import cn.ralreza.app.network.api.AuthApiService
import cn.ralreza.app.ui.login.PhoneLoginActivity
import cn.ralreza.app.ui.points.PointsBillActivity
import cn.ralreza.app.ui.settings.SettingsActivity
import com.gyf.immersionbar.ImmersionBar
import app.network.extensions.ServiceLocator

/**
 * 个人中心/我的 Fragment
 * 显示用户信息和点数
 */
class ProfileFragment : Fragment() {

    private var binding: FragmentProfileBinding? = null

    private val authApiService: AuthApiService = ServiceLocator.authService

    /**
     * This is registered as a property initializer so that registration happens while the fragment
     * is being created, before it starts, as the Activity Result API requires.
     */
    private val loginLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            refreshUi()
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentProfileBinding.inflate(inflater, container, false)

        // callback is declared further down, but property initializers run at construction, so it
        // is already set by the time onCreateView runs.
        binding?.toolbar?.setOnMenuItemClickListener(callback)

        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            titleBar(binding!!.toolbar)
            init()
        }

        refreshUi()

        binding?.apply {
            btnLogin.setOnClickListener { navigateToLogin() }
            tvPhone.setOnClickListener {
                navigateToLogin()
            }
            // Signed out opens login; a non-blank code is copied; a blank code shows the
            // empty-code toast. A null code or a null user makes let yield null, so the login
            // toast appears. Both inner branches return Unit, so the elvis fires only on those
            // nulls.
            tvInvitationCode.setOnClickListener {
                // 安全复制：检查登录状态和邀请码是否为空
                if (!UserManager.isLoggedIn()) {
                    navigateToLogin()
                    return@setOnClickListener
                }
                UserManager.getCurrentUser()?.customerService?.let { code ->
                    if (code.isNotBlank()) {
                        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("推荐码", code))
                    } else {
                        Toast.makeText(requireContext(), "推荐码为空", Toast.LENGTH_SHORT).show()
                    }
                } ?: Toast.makeText(requireContext(), "请先登录", Toast.LENGTH_SHORT).show()
            }
            llBtnPoint.setOnClickListener {
                // 安全：确保用户已登录后才跳转到点数记录
                if (UserManager.isLoggedIn()) {
                    startActivity(Intent(requireContext(), PointsBillActivity::class.java))
                } else {
                    navigateToLogin()
                }
            }
            tvBtnGoTask.setOnClickListener { navigateToLogin() }
            // Acts only when signed out, by opening login.
            llBtnPointRules.setOnClickListener {
                if (!UserManager.isLoggedIn()) {
                    navigateToLogin()
                }
            }
        }

        return binding!!.root
    }

    /**
     * 刷新UI - 根据登录状态显示不同内容
     */
    fun refreshUi() {
        if (!isAdded || binding == null) return

        val isLoggedIn = UserManager.isLoggedIn()
        if (isLoggedIn) {
            // A signed-in state with no stored user blanks every field but still shows the switch
            // label.
            UserManager.getCurrentUser()?.let { user ->
                binding!!.tvPhone.text = user.mobile
                binding!!.tvLevel.text = user.levelDisplay
                binding!!.tvStoreLocation.text = user.storeLocation ?: ""
                binding!!.tvCurrentPoints.text = user.currentPoints.toString()
                binding!!.tvInvitationCode.text = user.customerService ?: ""
                // The view is enabled for any non-empty code, so a whitespace-only code such as "
                // " stays tappable, and the click handler then shows the empty-code toast.
                binding!!.tvInvitationCode.isEnabled = !user.customerService.isNullOrEmpty()
                binding!!.btnLogin.text = "切换"
            } ?: run {
                binding!!.tvPhone.text = ""
                binding!!.tvLevel.text = ""
                binding!!.tvStoreLocation.text = ""
                binding!!.tvCurrentPoints.text = ""
                binding!!.tvInvitationCode.text = ""
                binding!!.tvInvitationCode.isEnabled = false
                binding!!.btnLogin.text = "切换"
            }
        } else {
            binding!!.tvPhone.text = ""
            binding!!.tvLevel.text = ""
            binding!!.tvStoreLocation.text = ""
            binding!!.tvCurrentPoints.text = ""
            binding!!.tvInvitationCode.text = ""
            binding!!.tvInvitationCode.isEnabled = false
            binding!!.btnLogin.text = "登录"
        }
        
        binding!!.tvError.isVisible = false
        
    }

    /**
     * Toolbar菜单点击回调
     */
    private val callback = Toolbar.OnMenuItemClickListener {
        // Returns true only when redirecting to login. Otherwise it falls through to false, even
        // after opening SettingsActivity, and a signed-in message tap does nothing.
        when (it.itemId) {
            R.id.action_message -> {
                if (!UserManager.isLoggedIn()) {
                    navigateToLogin()
                    return@OnMenuItemClickListener true
                }
            }

            R.id.action_settings -> {
                if (!UserManager.isLoggedIn()) {
                    navigateToLogin()
                    return@OnMenuItemClickListener true
                }
                startActivity(Intent(requireContext(), SettingsActivity::class.java))
            }
        }
        false
    }

    /**
     * 导航到登录页面
     */
    private fun navigateToLogin() {
        startActivity(Intent(requireContext(), PhoneLoginActivity::class.java))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Once the binding is cleared, refreshUi returns at its guard until a new view is created.
        binding = null
    }

    /**
     * 每次页面可见时刷新数据
     */
    override fun onResume() {
        super.onResume()
        // Login is opened with startActivity rather than loginLauncher, so this refresh on resume
        // is what shows a login made there.
        refreshUi()
    }
}
