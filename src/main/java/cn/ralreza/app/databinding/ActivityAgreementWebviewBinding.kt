/*
 * Wraps the agreement web page layout and resolves its toolbar and web view once at construction;
 * inflate builds it with no parent, so the root's layout params are dropped.
 */
package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import cn.ralreza.app.R

class ActivityAgreementWebviewBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val webView: WebView = root.findViewById(R.id.web_view)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityAgreementWebviewBinding(inflater.inflate(R.layout.activity_agreement_webview, null, false))
    }
}
