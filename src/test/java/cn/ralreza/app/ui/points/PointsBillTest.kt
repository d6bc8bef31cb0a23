/*
 * Robolectric tests for PointsBillActivity. Points changes are made through PointsRepository
 * against the testsupport backend, then the list is checked for order, signs, colours and labels.
 * A second test checks a failed load followed by a retry that shows the empty state.
 */
package cn.ralreza.app.ui.points

import android.widget.TextView
import app.network.coroutine.PointsRepository
import cn.ralreza.app.R
import cn.ralreza.app.ui.common.PageState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.backend
import testsupport.signIn
import testsupport.waitFor

@RunWith(RobolectricTestRunner::class)
class PointsBillTest {
    @Before
    fun setUp() = backend().reset()

    private fun open() = Robolectric.buildActivity(PointsBillActivity::class.java).setup().get()

    @Test
    fun listsChangesNewestFirstWithSignsAndColours() {
        signIn()
        runBlocking {
            // Five drama unlocks of 20 points each, then one 100-point coupon exchange, give six
            // bill entries.
            repeat(5) { PointsRepository().notifyDramaUnlock(null, "b$it") }
            PointsRepository().exchangeCoupon(100).getOrThrow()
        }
        val a = open()
        waitFor { a.binding.stateView.state == PageState.CONTENT }
        // Measures and lays out the list by hand so Robolectric binds view holders to read.
        a.binding.recyclerView.run { measure(0, 0); layout(0, 0, 1080, 5000) }
        assertEquals(6, a.adapter.itemCount)
        fun row(i: Int) = a.binding.recyclerView.findViewHolderForAdapterPosition(i)!!.itemView
        val spend = row(0).findViewById<TextView>(R.id.amount_view)
        // Row 0 is the newest entry, the spend: shown as -100 in red and labelled as a 1-yuan
        // coupon exchange.
        assertEquals("-100", spend.text)
        assertEquals(a.getColor(R.color.red_600), spend.currentTextColor)
        assertEquals("兑换1元优惠券", row(0).findViewById<TextView>(R.id.type_view).text)
        val gain = row(5).findViewById<TextView>(R.id.amount_view)
        // Row 5 is the oldest unlock, shown as +20 in the success colour.
        assertEquals("+20", gain.text)
        assertEquals(a.getColor(R.color.success_600), gain.currentTextColor)
    }

    @Test
    fun failureShowsRetryWhichReloadsToEmpty() {
        signIn()
        backend().failNext("thirdparty/adJifen/amountChangeList.json", 403)
        val a = open()
        waitFor { a.binding.stateView.state == PageState.SERVER_ERROR || a.binding.stateView.state == PageState.NETWORK_ERROR }
        a.binding.stateView.button.performClick()
        // The retry loads an empty bill, shown through the state view's title. Two hits means one
        // failed request and one retry.
        waitFor { a.binding.stateView.state == PageState.EMPTY }
        assertEquals("暂无积分账单", a.binding.stateView.titleView.text)
        assertEquals(2, backend().hits["thirdparty/adJifen/amountChangeList.json"])
    }
}
