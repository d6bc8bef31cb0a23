/*
 * Opens a WebView page that exposes a native JavaScript bridge to the loaded site. onCreate styles
 * the status bar and toolbar, enables JavaScript, DOM storage and file access, registers the
 * bridge as the "jrmc" object, then loads extra_url if present. Unlike the agreement page, back
 * closes the activity directly instead of walking the WebView's history.
 */
package cn.ralreza.app.ui.webview

import app.ui.callbacks.ViewClickDispatcher
import webclient.ActivityWebViewClient
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cn.ralreza.app.databinding.ActivityAgreementWebviewBinding
import cn.ralreza.app.jsbridge.JrmcJSBridge
import com.gyf.immersionbar.ImmersionBar

/**
 * 带JS Bridge的完整WebView页面
 */
class BridgeWebViewActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAgreementWebviewBinding
    private var url: String? = null

    companion object {
    }

    override fun onBackPressed() {
        // Finishes at once, so pages the user navigated to inside the WebView are not stepped back
        // through.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAgreementWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 设置状态栏
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarColor(android.R.color.white)
        immersionBar.statusBarDarkFont(true)
        immersionBar.titleBar(binding.toolbar)
        immersionBar.init()

        // 获取参数
        binding.toolbar.title = intent.getStringExtra("extra_title") ?: ""
        binding.toolbar.setNavigationOnClickListener(ViewClickDispatcher(6, this))

        url = intent.getStringExtra("extra_url")

        // 配置WebView
        binding.webView.webViewClient = ActivityWebViewClient(this, 1)

        // 启用JavaScript
        binding.webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = true
        }

        // 添加JavaScript接口
        binding.webView.addJavascriptInterface(JrmcJSBridge(this, binding.webView, this), "jrmc")

        // 加载URL
        url?.let {
            binding.webView.loadUrl(it)
        }
    }
}
