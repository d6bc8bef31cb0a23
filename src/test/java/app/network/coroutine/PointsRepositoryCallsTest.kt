/*
 * Runs PointsRepository against a test backend that is reset and signed in first. The walk-through
 * reads the balance and goods, earns points through ad tasks and unlocks, spends them on a coupon,
 * and then reads the bills and coupons. backend() records request bodies by path, so the test can
 * inspect what the repository sent, and only the latest body for each path is kept.
 */
package app.network.coroutine

import app.data.CompositeHandler
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.backend
import testsupport.signIn

@RunWith(RobolectricTestRunner::class)
class PointsRepositoryCallsTest {
    @Test
    fun earnSpendAndList() = runBlocking {
        // Clears backend state left by other tests, so the balance starts at zero and the bill
        // list holds only this test's changes.
        backend().reset()
        signIn()
        val repo = PointsRepository()
        assertEquals(0, repo.getPointsAmount().getOrThrow().amountCurrent)
        assertEquals(listOf(100, 500, 1000), repo.getGoodsList().getOrThrow().map { it.jifen })

        // A task goes out with its arguments as given; an unlock's eCPM is trimmed, and a blank one is left out.
        repeat(9) { repo.completeShortVideoTask(1, "5", "p", null, "t$it").getOrThrow() }
        val task = backend().bodies["thirdparty/adJifen/shortVideoTaskComplete.json"]!!
        assertEquals(listOf("1", "5", "p", "t8"), listOf("adType", "ecpm", "platformName", "transId").map { task[it].asString })
        assertFalse(task.has("adId"))
        repo.notifyDramaUnlock(" 8.5 ", "u1").getOrThrow()
        assertEquals("8.5", backend().bodies["thirdparty/adJifen/unlock.json"]!!["ecpm"].asString)
        // A blank eCPM still earns points, and the balance this call returns is taken as the total
        // earned, which the spend check below relies on.
        val earned = repo.notifyDramaUnlock("  ", "u2").getOrThrow().amountCurrent
        assertFalse(backend().bodies["thirdparty/adJifen/unlock.json"]!!.has("ecpm"))

        assertEquals(true, repo.exchangeCoupon(100).isSuccess)
        val (amount, goods) = repo.getPointsWithGoods().getOrThrow()
        // After spending 100, the current balance is earned minus 100, the cost total is 100, and
        // the goods list still has three entries.
        assertEquals(listOf(earned - 100, 100, 3), listOf(amount.amountCurrent, amount.amountCost, goods.size))
        val bills = repo.getPointsBillList().getOrThrow()
        // The newest bill comes first: the spend of type 2 for -100, followed by a bill of type 1.
        assertEquals(Triple("2", -100, "1"), Triple(bills[0].changeType, bills[0].changeAmount, bills[1].changeType))
        // The exchanged coupon is the only one listed, read through CompositeHandler(3) with the
        // arguments 0, 1 and 10.
        val coupons = CompositeHandler(3).fetchCouponListAsync(0, 1, 10).getOrThrow()
        assertEquals(1, coupons.size)
        assertEquals(true, coupons[0].id.startsWith("NO.") && coupons[0].money == 1.0)
    }
}
