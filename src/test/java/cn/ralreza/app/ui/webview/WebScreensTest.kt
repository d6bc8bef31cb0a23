/*
 * Opens the two web view screens with string extras and checks what they load, their toolbar
 * titles, how they handle back, and how they handle links. open() builds an intent for the reified
 * activity class from key-value pairs and runs it through setup(). web returns the Robolectric
 * shadow of the screen's WebView; the tests read its recorded loads and set its back state through
 * it. close() taps the first ImageButton in the toolbar.
 */
package cn.ralreza.app.ui.webview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import cn.ralreza.app.R
import cn.ralreza.app.jsbridge.JrmcJSBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebScreensTest {
    /**
     * reified makes T::class.java usable inside the inline function, so one helper opens either
     * screen type with any extras.
     */
    private inline fun <reified T : Activity> open(vararg extras: Pair<String, String>): T {
        val i = Intent(RuntimeEnvironment.getApplication(), T::class.java)
        extras.forEach { (k, v) -> i.putExtra(k, v) }
        return Robolectric.buildActivity(T::class.java, i).setup().get()
    }

    private val Activity.web get() = shadowOf(findViewById<WebView>(R.id.web_view))
    private val Activity.bar get() = findViewById<Toolbar>(R.id.toolbar)
    /**
     * first {} throws if the toolbar has no ImageButton child, which fails the test.
     */
    private fun Activity.close() = bar.children.first { it is ImageButton }.performClick()

    @Test
    fun agreementScreen() {
        val byUrl = open<AgreementWebViewActivity>("extra_title" to "Terms", "extra_url" to "https://a.example/terms")
        assertEquals("Terms", byUrl.bar.title)
        assertEquals("https://a.example/terms", byUrl.web.lastLoadedUrl)
        // When the page has history, back goes back once inside the page and the screen stays
        // open. Without history, back finishes the screen.
        byUrl.web.setCanGoBack(true)
        byUrl.onBackPressed()
        assertEquals(1, byUrl.web.goBackInvocations)
        assertFalse(byUrl.isFinishing)
        byUrl.web.setCanGoBack(false)
        byUrl.onBackPressed()
        assertTrue(byUrl.isFinishing)

        // With extra_content instead of a URL, the HTML is loaded as data with a base URL and not
        // as a URL.
        val byHtml = open<AgreementWebViewActivity>("extra_title" to "Privacy", "extra_content" to "<p>privacy</p>")
        assertEquals("<p>privacy</p>", byHtml.web.lastLoadDataWithBaseURL.data)
        byHtml.close()
        assertTrue(byHtml.isFinishing)

        // With neither a URL nor content, the screen loads a generated page whose title element
        // carries the extra title.
        val fallback = open<AgreementWebViewActivity>("extra_title" to "Privacy")
        assertEquals("Privacy", fallback.bar.title)
        assertTrue(fallback.web.lastLoadDataWithBaseURL.data.contains("<title>Privacy</title>"))
    }

    @Test
    fun bridgeScreen() {
        val page = open<BridgeWebViewActivity>("extra_title" to "Event", "extra_url" to "https://h5.example/a")
        assertEquals("Event", page.bar.title)
        assertEquals("https://h5.example/a", page.web.lastLoadedUrl)
        assertTrue(page.web.getJavascriptInterface("jrmc") is JrmcJSBridge)
        // Unlike the agreement screen, back finishes the bridge screen even while the page could
        // go back.
        page.web.setCanGoBack(true)
        page.onBackPressed()
        assertTrue(page.isFinishing)

        val untitled = open<BridgeWebViewActivity>("extra_url" to "https://h5.example/b")
        val w = untitled.findViewById<WebView>(R.id.web_view)
        // A minimal main-frame GET request, so that shouldOverrideUrlLoading can be called on the
        // client directly.
        fun req(u: String) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(u)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val client = untitled.web.webViewClient
        // An https link stays in the web view (false). A weixin: link is taken over (true) and
        // started as an activity with that data string.
        assertFalse(client.shouldOverrideUrlLoading(w, req("https://h5.example/c")))
        assertTrue(client.shouldOverrideUrlLoading(w, req("weixin://dl/business")))
        assertEquals("weixin://dl/business", shadowOf(untitled).nextStartedActivity.dataString)
        // With no title extra, the toolbar takes the page title once the page has finished
        // loading.
        client.onPageFinished(w, "https://h5.example/b")
        assertEquals(w.title, untitled.bar.title)
        untitled.close()
        assertTrue(untitled.isFinishing)
    }
}
