package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import cn.ralreza.app.R

class ActivityAgreementWebviewBinding private constructor(val root: View, val toolbar: Toolbar, val webView: WebView) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attach: Boolean = false): ActivityAgreementWebviewBinding {
            val view = inflater.inflate(R.layout.activity_agreement_webview, parent, false)
            if (attach) parent?.addView(view)
            return bind(view)
        }

        @JvmStatic
        fun bind(view: View) = ActivityAgreementWebviewBinding(view, view.findViewById(R.id.toolbar), view.findViewById(R.id.web_view))
    }
}
