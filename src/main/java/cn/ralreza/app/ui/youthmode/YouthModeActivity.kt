/*
 * Lets the user manage youth mode: set a password and switch the mode on or off, with the toggle
 * button reflecting the stored flag. onCreate styles the status bar, paints the button from
 * SettingsStore, and hands both button clicks to YouthModeClickListener with codes 1 and 2.
 * updateYouthModeButton is public and rereads the flag on each call, so it can repaint the button
 * after the flag changes.
 */
package cn.ralreza.app.ui.youthmode

import youth.YouthModeClickListener
import settings.SettingsStore
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cn.ralreza.app.databinding.ActivityYouthModeBinding
import com.gyf.immersionbar.ImmersionBar

/**
 * 青少年模式管理页面
 */
class YouthModeActivity : AppCompatActivity() {

    private lateinit var binding: ActivityYouthModeBinding

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityYouthModeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 设置状态栏
        val immersionBar = ImmersionBar.with(this)
        // A color int of 0 is fully transparent; with fitsSystemWindows(false) the content draws
        // under the status bar and titleBar pads the toolbar below it.
        immersionBar.statusBarColorInt(0)
        immersionBar.statusBarDarkFont(true)
        immersionBar.fitsSystemWindows(false)
        immersionBar.titleBar(binding.toolbar)
        immersionBar.init()

        updateYouthModeButton()

        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.btnSetPassword.setOnClickListener(YouthModeClickListener(this, 1))
        binding.btnToggleYouthMode.setOnClickListener(YouthModeClickListener(this, 2))
    }

    fun updateYouthModeButton() {
        // Enabled shows a grey "close" button, disabled an orange "open" one; the ARGB literals
        // are Long in Kotlin because they exceed Int.MAX_VALUE, hence toInt().
        val enabled = SettingsStore.getInstance().getBoolean("youth_mode_enabled")
        if (enabled) {
            binding.btnToggleYouthMode.text = "关闭青少年模式"
            binding.btnToggleYouthMode.setTextColor(0xFFC1C1C1.toInt())
            binding.btnToggleYouthMode.setBackgroundColor(0xFFEEEEEE.toInt())
        } else {
            binding.btnToggleYouthMode.text = "开启青少年模式"
            binding.btnToggleYouthMode.setTextColor(0xFFFFFFFF.toInt())
            binding.btnToggleYouthMode.setBackgroundColor(0xFFF89E71.toInt())
        }
    }
}
