package webclient

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import cn.ralreza.app.R

/**
 * Web client of the web screens; [mode] 0 is the agreement page, 1 the bridge page.
 * Web links stay in the page, other schemes go to the app that handles them.
 * On the bridge page an empty toolbar title takes the page's title.
 */
class ActivityWebViewClient(private val activity: Activity, private val mode: Int) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        if (uri.scheme == "http" || uri.scheme == "https") return false
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
            Log.w("ActivityWebViewClient", "No app for $uri")
        }
        return true
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        if (mode == 1 && toolbar != null && toolbar.title.isNullOrEmpty()) toolbar.title = view.title
    }
}
