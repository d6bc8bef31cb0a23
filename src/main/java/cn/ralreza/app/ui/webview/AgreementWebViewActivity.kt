/*
 * Shows an agreement or policy page in a WebView, choosing what to display from the launching
 * intent's extras. onCreate styles the status bar and toolbar, configures the WebView, then loads
 * inline HTML if given, otherwise the URL, otherwise a built-in notice page. onBackPressed walks
 * the WebView's history first, so in-page navigation is undone before the activity closes.
 */
package cn.ralreza.app.ui.webview

import app.ui.callbacks.ViewClickDispatcher
import webclient.ActivityWebViewClient
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cn.ralreza.app.databinding.ActivityAgreementWebviewBinding
import com.gyf.immersionbar.ImmersionBar

/**
 * 用户协议/隐私政策WebView页面
 */
class AgreementWebViewActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; onBackPressed also reads it, so it relies on onCreate having run
     * first.
     */
    private lateinit var binding: ActivityAgreementWebviewBinding
    private var url: String? = null

    companion object {
    }

    /**
     * Back steps through the WebView's history while there is any; only when nothing is left does
     * the default behaviour close the activity.
     */
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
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
        // The preceding calls only configure the builder; init applies them to the window.
        immersionBar.init()

        // 获取参数
        binding.toolbar.title = intent.getStringExtra("extra_title") ?: "协议"
        binding.toolbar.setNavigationOnClickListener(ViewClickDispatcher(5, this))

        url = intent.getStringExtra("extra_url")
        // Inline HTML outranks extra_url in the branch below, so a caller passing both sees the
        // content and the URL is ignored.
        val htmlContent = intent.getStringExtra("extra_content")

        // 配置WebView
        binding.webView.webViewClient = ActivityWebViewClient(this, 0)

        // 启用JavaScript
        binding.webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = false
            displayZoomControls = false
        }

        // 加载内容
        when {
            // An empty string counts as absent, so extra_content of "" falls through to the URL
            // branch.
            !htmlContent.isNullOrEmpty() -> {
                // With a null base URL, relative links and resources inside the HTML have no
                // origin to resolve against.
                binding.webView.loadDataWithBaseURL(
                    null,
                    htmlContent,
                    "text/html",
                    "utf-8",
                    null
                )
            }
            !url.isNullOrEmpty() -> {
                // The !! is needed because url is a mutable property, so the isNullOrEmpty check
                // does not smart-cast it to non-null.
                binding.webView.loadUrl(url!!)
            }
            else -> {
                // 既无内容也无URL时加载默认的提示页HTML
                val defaultHtml = """
                    <!DOCTYPE html>
                    <html>
                    <head>
                        <meta charset="UTF-8">
                        <meta name="viewport" content="width=device-width, initial-scale=1.0">
                        <title>${intent.getStringExtra("extra_title") ?: "协议"}</title>
                        <style>
                            body {
                                font-family: -apple-system, BlinkMacSystemFont, 'Segoe UI', Roboto, sans-serif;
                                color: #4c4c4c;
                                max-width: 720px;
                                margin: 0 auto;
                                padding: 24px;
                                text-align: center;
                            }
                        </style>
                    </head>
                    <body>
                        <p>页面加载失败，请稍后重试或检查网络连接。</p>
                    </body>
                    </html>
                """.trimIndent()
                // trimIndent above strips the raw string's common leading indentation before the
                // page is loaded the same way as inline content.
                binding.webView.loadDataWithBaseURL(null, defaultHtml, "text/html", "utf-8", null)
            }
        }
    }
}
