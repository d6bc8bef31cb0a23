/*
 * Wraps the web view fragment's layout, whose only bound view is the WebView; inflate needs a
 * non-null parent when attach is true.
 */
package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import cn.ralreza.app.R

class FragmentWebviewBinding(val root: View) {
    val webView: WebView = root.findViewById(R.id.web_view)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentWebviewBinding(inflater.inflate(R.layout.fragment_webview, parent, false).also { if (attach) parent!!.addView(it) })
    }
}
