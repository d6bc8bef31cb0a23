/*
 * Robolectric tests for the coupon wallet's two tabs, unused and used coupons, backed by the fake
 * backend from testsupport. Coupons are made by crediting points through a drama unlock and then
 * exchanging them. Each test then opens CardWalletActivity, selects a tab and waits for its
 * CardListFragment. They check card rendering, the QR code dialog, paging with rollback on
 * failure, and the empty and error states.
 */
package cn.ralreza.app.ui.cardwallet

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.network.coroutine.PointsRepository
import app.qrcode2.UserManager
import app.ui.callbacks.ActionHandler
import app.ui.callbacks.loadCards
import cn.ralreza.app.R
import cn.ralreza.app.ui.common.PageState
import cn.ralreza.app.ui.dialog.QRCodeDialogFragment
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.backend
import testsupport.signIn
import testsupport.waitFor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CardWalletTest {
    /**
     * Path of the coupon list request; the tests count its hits and inject failures on it.
     */
    private val list = "userCoupon/list.json"

    @Before
    fun setUp() = backend().reset()

    /** Earns the points through one drama unlock worth them all, then buys [n] 1-yuan coupons. */
    private fun buy(n: Int) = runBlocking {
        val r = PointsRepository()
        // The unlock reward is swapped for n * 100 for this one unlock, then restored in finally,
        // even if the unlock throws. Example: buy(2) earns 200 points, then spends 100 per coupon.
        val old = backend().data["unlockPoints"]
        backend().data.addProperty("unlockPoints", n * 100)
        try { r.notifyDramaUnlock(null, "buy").getOrThrow() } finally { backend().data.add("unlockPoints", old) }
        repeat(n) { r.exchangeCoupon(100).getOrThrow() }
    }

    private fun open() = Robolectric.buildActivity(CardWalletActivity::class.java).setup().get()

    private fun tab(a: CardWalletActivity, i: Int): CardListFragment {
        // Fragments are looked up by the tag f plus the tab position. The wait lasts until the
        // selected one has a view.
        a.findViewById<TabLayout>(R.id.tab_layout).getTabAt(i)!!.select()
        waitFor { a.supportFragmentManager.findFragmentByTag("f$i")?.view != null }
        return a.supportFragmentManager.findFragmentByTag("f$i") as CardListFragment
    }

    private fun state(f: CardListFragment) = f.binding!!.stateView

    private fun row(f: CardListFragment, i: Int): View =
        f.binding!!.recyclerView.findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun unusedCouponsListAndOpenTheirQrCode() {
        val mobile = signIn().mobile
        buy(2)
        val a = open()
        val f = tab(a, 0)
        // Buying two coupons gives three adapter items. Later, one coupon gives two and 501 give
        // 502 in total, so each count is one above the coupons bought.
        waitFor { f.adapter.itemCount == 3 }
        val card = row(f, 0)
        val day = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        val now = System.currentTimeMillis()
        assertEquals("抵现券", card.findViewById<TextView>(R.id.category_text).text)
        assertEquals("1", card.findViewById<TextView>(R.id.amount_text).text)
        // The validity text runs from today to 30 days later, each date formatted as yyyy.MM.dd.
        assertEquals("${day.format(Date(now))}-${day.format(Date(now + 30 * 86400_000L))}",
            card.findViewById<TextView>(R.id.valid_date_text).text)
        val no = f.adapter.currentList[0].id
        card.performClick()
        // The dialog is ready once its loading indicator is gone.
        waitFor { (a.supportFragmentManager.findFragmentByTag("QRCodeDialog") as? QRCodeDialogFragment)?.binding?.loading?.visibility == View.GONE }
        val dialog = a.supportFragmentManager.findFragmentByTag("QRCodeDialog") as QRCodeDialogFragment
        val bmp = (dialog.binding.qrImage.drawable as BitmapDrawable).bitmap
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        // Decodes the shown bitmap with ZXing. It must hold the coupon number without its NO.
        // prefix, an ampersand, then the signed-in mobile.
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))).text
        assertEquals(no.removePrefix("NO.") + "&" + mobile, text)
        val hits = backend().hits[list]!!
        dialog.dismiss()
        // Dismissing the dialog makes the list reload exactly once more.
        waitFor { backend().hits[list] == hits + 1 }
        UserManager.logout()
        card.performClick()
        // Signed out, tapping a card shows the toast asking the user to log in first instead of
        // opening the dialog.
        assertEquals("请先登录后再试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun usedCouponsDimAndPageOnScrollingWithRollback() {
        val mobile = signIn().mobile
        buy(501)
        // Marks every coupon of this mobile as used, so all of them appear on the used tab.
        backend().redeemCoupons(mobile)
        val a = open()
        val f = tab(a, 1)
        // The first page holds 500 items, so the 501st coupon is left for page 2.
        waitFor { f.adapter.itemCount == 500 }
        // Used cards are drawn at half opacity with the used icon shown.
        assertEquals(0.5f, row(f, 0).alpha)
        assertEquals(View.VISIBLE, row(f, 0).findViewById<View>(R.id.used_icon).visibility)
        val rv: RecyclerView = f.binding!!.recyclerView
        // Scrolling to the end asks for page 2, and the injected 403 fails that request. It is the
        // third list hit. Page stays 1, so the increment is rolled back.
        backend().failNext(list, 403)
        rv.scrollBy(0, 1_000_000)
        waitFor { !f.isLoading && backend().hits[list] == 3 }
        assertEquals(1, f.page)
        // Scrolling away and back asks again. This time page 2 loads and the list grows to 502.
        rv.scrollBy(0, -100)
        rv.scrollBy(0, 100)
        waitFor { f.adapter.itemCount == 502 }
        assertEquals(2, f.page)
    }

    @Test
    fun emptyLaterPageKeepsTheLoadedCards() {
        signIn()
        buy(1)
        val f = tab(open(), 0)
        waitFor { f.adapter.itemCount == 2 }
        // Forces a later page that the backend has no coupons for, then loads it directly.
        f.page = 2
        runBlocking { loadCards(f) }
        // An empty later page keeps the content state and the visible list, rather than showing
        // the empty view.
        assertEquals(PageState.CONTENT, state(f).state)
        assertEquals(View.VISIBLE, f.binding!!.recyclerView.visibility)
    }

    @Test
    fun serverFailureShowsErrorWithRetry() {
        signIn()
        backend().failNext(list, 403)
        val a = open()
        val f = tab(a, 0)
        // A 403 may surface as either a server or a network error.
        waitFor { state(f).state == PageState.SERVER_ERROR || state(f).state == PageState.NETWORK_ERROR }
        // Retrying succeeds with no coupons, showing the empty message for unused coupons. The
        // used tab shows its own empty message.
        state(f).button.performClick()
        waitFor { state(f).state == PageState.EMPTY }
        assertEquals("暂无未使用的优惠券", state(f).messageView.text)
        val used = tab(a, 1)
        waitFor { state(used).state == PageState.EMPTY }
        assertEquals("暂无已使用的优惠券", state(used).messageView.text)
    }

    @Test
    fun onlyUnusedCardNumbersOpenTheQrDialog() {
        val mobile = signIn().mobile
        val a = open()
        fun tap(f: CardListFragment, id: String): String? {
            // Feeds a card item straight to ActionHandler and idles the looper. It returns the
            // dialog's QR content, or null when no dialog opened. dismissNow clears the dialog
            // before the next tap.
            ActionHandler(0, f)(CardItem(id, "", "", "", false, "", 0, 0, 1.0))
            shadowOf(a.mainLooper).idle()
            val d = a.supportFragmentManager.findFragmentByTag("QRCodeDialog") as? QRCodeDialogFragment ?: return null
            return d.qrContent.value.also { d.dismissNow() }
        }
        // Everything up to and including NO. is dropped, along with the following space, leaving
        // the bare number before the mobile.
        assertEquals("12345&$mobile", tap(tab(a, 0), "Coupon NO. 12345"))
        // A number that is blank after NO., an id without NO., and any card on the used tab open
        // no dialog.
        assertEquals(null, tap(tab(a, 0), "NO.  "))
        assertEquals(null, tap(tab(a, 0), "12345"))
        assertEquals(null, tap(tab(a, 1), "NO.12345"))
    }
}
