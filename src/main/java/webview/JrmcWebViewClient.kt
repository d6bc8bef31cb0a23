package webview

import android.webkit.WebView
import android.webkit.WebViewClient
import cn.ralreza.app.ui.main.WebViewFragment

/** Marks the fragment's page as loaded so that onResume asks it to refresh. */
class JrmcWebViewClient(private val fragment: WebViewFragment, private val webView: WebView) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (view === webView) fragment.pageLoaded = true
    }
}
