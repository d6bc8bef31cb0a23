/*
 * Hosts one WebView that loads the URL passed in the fragment arguments, with JavaScript, DOM
 * storage and file access turned on and two JavaScript interfaces, "jrmc" and "midong", exposed to
 * the page. onCreateView inflates the binding, configures the WebView, attaches the bridges and
 * starts the load. onDestroyView removes both interfaces and destroys the WebView. onResume asks
 * the page to refresh through its onRefresh() script, unless the adJustClosed flag or an unloaded
 * page says to skip. Both flags are public, and this class only ever clears them.
 */
package cn.ralreza.app.ui.main

import android.annotation.SuppressLint
import app.log.AppLogger
import app.ui.callbacks.ActionRunnable
import webview.JrmcWebViewClient
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cn.ralreza.app.databinding.FragmentWebviewBinding
import cn.ralreza.app.jsbridge.JrmcJSBridge
import cn.ralreza.app.jsbridge.MidongJSBridge

class WebViewFragment : Fragment() {

    var url: String? = null

    var jsBridge: JrmcJSBridge? = null

    // Binding 在 Fragment 中管理生命周期
    var _binding: FragmentWebviewBinding? = null
    /**
     * Throws NullPointerException if it is read before onCreateView or after onDestroyView,
     * because _binding is null at those times.
     */
    private val binding get() = _binding!!
    var pageLoaded = false
    var adJustClosed = false

    companion object {
        /**
         * The arguments key read in onCreateView; when it is missing, view creation throws
         * IllegalStateException.
         */
        private const val ARG_URL = "arg_url"
    }

    // ============ 1. 创建 View ============
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 1. 绑定布局
        val bind = FragmentWebviewBinding.inflate(inflater, container, false)
        _binding = bind

        val webView = bind.webView

        // 2. 配置 WebView Settings (WebView 相关的 Client 设置留在 Fragment)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.webViewClient = JrmcWebViewClient(this, webView)

        // 3. 注入 JS 桥接
        // 业务watch对象 this.viewLifecycleOwner
        jsBridge = JrmcJSBridge(requireActivity(), webView, viewLifecycleOwner)
        jsBridge?.setAdClosedListener(ActionRunnable(4, this@WebViewFragment))
        webView.addJavascriptInterface(jsBridge!!, "jrmc")

        // midong sdk javascript bridapi
        webView.addJavascriptInterface(MidongJSBridge(requireActivity()), "midong")

        // 4. 获取参数并加载
        arguments?.getString(ARG_URL)?.let {
            // The URL is stored and pageLoaded is reset before loading starts, so onResume will
            // not call onRefresh on a page that is still loading; a missing argument falls through
            // to the throw instead.
            url = it
            pageLoaded = false
            webView.loadUrl(it)
        } ?: throw IllegalStateException("URL parameter is required")

        return binding.root
    }

    // ============ 2. 销毁 View ============
    override fun onDestroyView() {
        super.onDestroyView()
        // 清理 JS 接口与 Binding 引用
        _binding?.webView?.apply {
            removeJavascriptInterface("jrmc")
            removeJavascriptInterface("midong")
            destroy()
        }
        jsBridge = null
        _binding = null
    }

    override fun onResume() {
        super.onResume()

        // This is a one-shot skip: the flag is cleared here, so only the first resume after it is
        // set skips the refresh.
        if (adJustClosed) {
            AppLogger.d("WebViewFragment", "onResume: Ad just closed, skip reload")
            adJustClosed = false
            return
        }

        // not loaded don't recall js
        if (!pageLoaded) {
            AppLogger.d("WebViewFragment", "onResume: Page not loaded yet, skip onRefresh")
            return
        }

        AppLogger.d("WebViewFragment", "onResume: Notify H5 to refresh data")
        // A javascript: URL runs the page's onRefresh() function in the current document instead
        // of navigating away from it.
        binding.webView.loadUrl("javascript:onRefresh()")
    }

}
