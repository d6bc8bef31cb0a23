package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import cn.ralreza.app.R

class FragmentWebviewBinding private constructor(val root: View, val webView: WebView) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false): FragmentWebviewBinding {
            val view = inflater.inflate(R.layout.fragment_webview, parent, false)
            if (attach) parent?.addView(view)
            return bind(view)
        }

        @JvmStatic
        fun bind(view: View) = FragmentWebviewBinding(view, view.findViewById(R.id.web_view))
    }
}
