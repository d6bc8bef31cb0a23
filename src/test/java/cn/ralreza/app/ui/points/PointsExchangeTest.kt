/*
 * Robolectric tests for PointsExchangeActivity against the testsupport backend. Points are earned
 * through drama unlocks, then products are tapped through their exchange buttons, and the confirm
 * dialog is driven by its buttons. The tests check the balance shown, the shortfall message, the
 * reload after an exchange, and the empty-goods error. They also cover the redirect to login and
 * the dialog's duplicate guard, cancel and server refusal.
 */
package cn.ralreza.app.ui.points

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.network.coroutine.PointsRepository
import cn.ralreza.app.R
import cn.ralreza.app.ui.common.PageState
import cn.ralreza.app.ui.dialog.ExchangeDialogFragment
import cn.ralreza.app.ui.login.PhoneLoginActivity
import com.google.gson.JsonArray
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

@RunWith(RobolectricTestRunner::class)
class PointsExchangeTest {
    @Before
    fun setUp() = backend().reset()

    private fun open() = Robolectric.buildActivity(PointsExchangeActivity::class.java).setup().get()

    private fun loaded(a: PointsExchangeActivity) = waitFor { a.binding.stateView.state == PageState.CONTENT }

    private fun clickProduct(a: PointsExchangeActivity, position: Int) {
        // Lays out the list so the row at this position has a bound view holder to click.
        a.binding.recyclerView.run { measure(0, 0); layout(0, 0, 1080, 5000) }
        a.binding.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
            .findViewById<TextView>(R.id.btn_exchange).performClick()
    }

    @Test
    fun exchangesAffordableProductAndReloads() {
        signIn()
        // Six unlocks of 20 points give the 120 shown in the header.
        runBlocking { repeat(6) { PointsRepository().notifyDramaUnlock(null, "t$it") } }
        val a = open()
        loaded(a)
        val points = a.findViewById<TextView>(R.id.tv_current_points)
        assertEquals("120", points.text)
        assertEquals(4, a.pointsExchangeAdapter.itemCount)
        clickProduct(a, 2)
        // The shortfall message says 380 more are needed, so product 2 costs 500 with 120 held.
        assertEquals("积分不足，还需要380积分", ShadowToast.getTextOfLatestToast())
        clickProduct(a, 1)
        shadowOf(a.mainLooper).idle()
        val dialog = a.supportFragmentManager.findFragmentByTag("ExchangeDialog") as ExchangeDialogFragment
        (dialog.requireDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming product 1 drops the balance from 120 to 20, a 100-point coupon, and the page
        // loads again.
        waitFor { points.text == "20" && a.binding.stateView.state == PageState.CONTENT }
        assertEquals(1, backend().hits["thirdparty/adJifen/exchangeCoupon.json"])
        // The header button opens the points bill.
        a.binding.header.btnExchange.performClick()
        assertEquals(PointsBillActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun emptyGoodsShowErrorAndExpiredTokenGoesToLogin() {
        signIn()
        val goods = backend().data["goods"]
        // An empty goods array shows a server error saying no goods can be exchanged. The original
        // list is put back in finally.
        backend().data.add("goods", JsonArray())
        try {
            val a = open()
            waitFor { a.binding.stateView.state == PageState.SERVER_ERROR }
            assertEquals("暂无可兑换商品", a.binding.stateView.messageView.text)
        } finally {
            backend().data.add("goods", goods)
        }
        // After the reset the backend no longer accepts the signed-in session. Opening the screen
        // finishes it and starts PhoneLoginActivity.
        backend().reset()
        val b = open()
        waitFor { b.isFinishing }
        assertEquals(PhoneLoginActivity::class.java.name, shadowOf(b).nextStartedActivity.component!!.className)
    }

    @Test
    fun dialogGuardCancelAndServerRefusal() {
        signIn()
        runBlocking { repeat(6) { PointsRepository().notifyDramaUnlock(null, "t$it") } }
        val a = open()
        loaded(a)
        val fm = a.supportFragmentManager
        clickProduct(a, 1)
        shadowOf(a.mainLooper).idle()
        val first = fm.findFragmentByTag("ExchangeDialog") as ExchangeDialogFragment
        // A second tap while the dialog is up keeps the same dialog instead of opening another.
        clickProduct(a, 1)
        assertEquals(first, a.exchangeDialog)
        (first.requireDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(a.mainLooper).idle()
        assertEquals(false, a.exchangeDialogShowing)
        // Spends 100 points outside the screen, leaving 20 on the server, while the screen still
        // shows 120.
        runBlocking { PointsRepository().exchangeCoupon(100).getOrThrow() }
        clickProduct(a, 1)
        shadowOf(a.mainLooper).idle()
        assertEquals(true, a.exchangeDialogShowing)
        (a.exchangeDialog!!.requireDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { !a.exchangeDialogShowing }
        // The server refuses the exchange with the insufficient-points toast, and the dialog
        // closes. The two hits are the direct exchange and the refused one.
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast())
        assertEquals(2, backend().hits["thirdparty/adJifen/exchangeCoupon.json"])
    }
}
