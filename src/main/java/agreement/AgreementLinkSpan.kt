package agreement

import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View
import androidx.fragment.app.Fragment
import cn.ralreza.app.ui.webview.AgreementWebViewActivity

/** A link in the privacy dialog: opens the agreement page with its title and URL. */
class AgreementLinkSpan(private val fragment: Fragment, private val title: String, private val url: String) : ClickableSpan() {
    override fun onClick(widget: View) {
        fragment.startActivity(
            Intent(widget.context, AgreementWebViewActivity::class.java)
                .putExtra("extra_title", title)
                .putExtra("extra_url", url),
        )
    }
}
