/*
 * Shows a full-screen launch screen and then opens MainActivity, either straight away after a
 * minimum display time or after a splash ad. onCreate sets up the window, records the start time
 * and checks a stored privacy flag. If the user agreed, it starts SDK initialization with
 * loadSplashAd as the callback; otherwise a consent dialog takes over. loadSplashAd either hands
 * the ad container to AdManager with a SplashAdListener built on this activity, or falls back to
 * ensureMinimumSplashDuration. Every route ends in navigateToMain, which the main-thread handler
 * and the isNavigatedToMain flag limit to a single launch.
 */
package cn.ralreza.app.ui.splash

import logging.AppLogger
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import app.oaid.AdConfigManager
import app.oaid.SdkInitManager
import app.qrcode2.PrefsHolder
import app.qrcode2.UserManager
import app.splash.callback.SplashAdListener
import app.ui.callbacks.ActionHandler
import cn.ralreza.ad.AdManager
import cn.ralreza.app.MainActivity
import cn.ralreza.app.databinding.ActivitySplashBinding
import cn.ralreza.app.ui.privacy.PrivacyAgreementDialog
import com.gyf.immersionbar.ImmersionBar

class SplashActivity : AppCompatActivity() {

    internal lateinit var binding: ActivitySplashBinding
    /**
     * Set in onCreate after the layout is inflated; ensureMinimumSplashDuration measures elapsed
     * time from this value.
     */
    private var startTimeMillis: Long = 0
    internal var isAdShown: Boolean = false
    /**
     * Every delayed navigation is posted here, so removeCallbacksAndMessages(null) in
     * navigateToMain and onDestroy drops all of them together.
     */
    internal val handler = Handler(Looper.getMainLooper())
    /**
     * The 5 s timeout, the minimum-duration post and the ad listener can each call navigateToMain;
     * this flag lets only the first call start MainActivity.
     */
    internal var isNavigatedToMain: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features and flags are set before super.onCreate and setContentView, because
        // requestWindowFeature must run before any content is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes = window.attributes.also {
                it.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
        window.setFormat(PixelFormat.TRANSLUCENT)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)

        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // With the decor not fitting system windows, the layout draws under the bars; the
        // navigation bar is then hidden with whichever API the OS level supports.
        window.also {
            WindowCompat.setDecorFitsSystemWindows(it, false)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // 使用新API隐藏导航栏
                it.insetsController?.let { controller ->
                    controller.hide(WindowInsets.Type.navigationBars())
                    controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                // Android 11以下仍使用旧API
                @Suppress("DEPRECATION")
                it.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) }
        }


        // Taken after inflation, so the 2000 ms minimum counts from the point the layout exists.
        startTimeMillis = System.currentTimeMillis()

        // 状态栏设置
        ImmersionBar.with(this)
            .statusBarColor(android.R.color.white)
            .statusBarDarkFont(true)
            .fitsSystemWindows(false)
            .init()

        // 检查隐私协议状态
        AppLogger.logInfo("SplashActivity", "检查隐私政策状态")
        // SDK init and ad loading happen only after consent; without it, the dialog's callback
        // decides how the flow continues.
        val hasAgreed = PrefsHolder.instance.getBoolean("has_agreed_privacy")

        if (hasAgreed) {
            AppLogger.logInfo("SplashActivity", "用户已同意隐私政策，等待广告SDK初始化完成")
            SdkInitManager.init(this) { loadSplashAd() }
        } else {
            AppLogger.logInfo("SplashActivity", "用户未同意隐私政策，显示确认对话框")
            val dialog = PrivacyAgreementDialog().apply {
                callback = ActionHandler(3, this@SplashActivity)
            }
            dialog.show(supportFragmentManager, "privacy_agreement")
        }
    }

    /**
     * super is not called, so the back key does nothing and the user cannot leave before
     * navigation.
     */
    override fun onBackPressed() {
        // 禁用返回键
    }

    @Suppress("DEPRECATION")
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            window.also {
                WindowCompat.setDecorFitsSystemWindows(it, false)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // 使用新API隐藏导航栏
                    it.insetsController?.let { controller ->
                        controller.hide(WindowInsets.Type.navigationBars())
                        controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    }
                } else {
                    // Android 11以下仍使用旧API
                    @Suppress("DEPRECATION")
                    it.decorView.systemUiVisibility = (
                            (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION))
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 取消任何未执行的Handler任务
        handler.removeCallbacksAndMessages(null)
        AppLogger.logInfo("SplashActivity", "Activity销毁，清理开屏广告资源")
        AdManager.cancelSplashAd()
    }

    /**
     * Delays navigation until 2000 ms have passed since startTimeMillis. Example: elapsed 600
     * gives a delay of 1400; elapsed 2500 gives 0, so it navigates at once.
     */
    internal fun ensureMinimumSplashDuration() {
        val minSplashDuration = 2000L
        val elapsedTime = System.currentTimeMillis() - startTimeMillis
        val delayTime = if (elapsedTime < minSplashDuration) minSplashDuration - elapsedTime else 0

        if (delayTime > 0) {
            handler.postDelayed({ navigateToMain() }, delayTime)
        } else {
            navigateToMain()
        }
    }

    internal fun navigateToMain()
    {
        // Example: if the ad path already navigated and the 5 s timeout fires later, the flag
        // turns that call into a no-op.
        if (!isFinishing && !isNavigatedToMain) {
            isNavigatedToMain = true
            AppLogger.logInfo("SplashActivity", "跳转到主页面")

            // 取消未执行的 Handler 任务
            handler.removeCallbacksAndMessages(null)
            
            // 创建主Activity的意图并启动
            val intent = Intent(this, MainActivity::class.java)
            
            // 导航到主页
            startActivity(intent)
            
            // 完成启动页
            finish()
            
            // 设置淡入淡出动画
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    /**
     * Runs as the SdkInitManager.init callback. It uses the cached ad configs, loads them once if
     * the cache is null, and picks the first item whose isSplashAd() is true. If there is no user,
     * the user id is passed as an empty string.
     */
    internal fun loadSplashAd() {
        if (!AdManager.isInitialized()) {
            AppLogger.logTrace("SplashActivity", "广告SDK未初始化，跳过开屏广告")
            ensureMinimumSplashDuration()
            return
        }
        val adConfigManager = AdConfigManager
        val adConfigs = adConfigManager.cachedItems ?: run {
            adConfigManager.loadConfig(); adConfigManager.cachedItems
        }
        val splashAdId = adConfigs?.firstOrNull { it.isSplashAd() }?.adId
        if (splashAdId != null) {
            AppLogger.logInfo("SplashActivity", "开始加载开屏广告: $splashAdId")
            AdManager.loadAndShowSplashAd(this, splashAdId, binding.splashAdContainer, UserManager.getCurrentUser()?.userId ?: "", SplashAdListener(this))
        } else {
            AppLogger.logTrace("SplashActivity", "没有可用的开屏广告配置，直接跳转主页面")
            ensureMinimumSplashDuration()
        }
        // 超时后强制跳转
        handler.postDelayed({ navigateToMain() }, 5000)
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }

}
