package app.network.coroutine

import app.data.CompositeHandler
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.backend
import testsupport.signIn

@RunWith(RobolectricTestRunner::class)
class PointsRepositoryCallsTest {
    @Test
    fun earnSpendAndList() = runBlocking {
        backend().reset()
        signIn()
        val repo = PointsRepository()
        assertEquals(0, repo.getPointsAmount().getOrThrow().amountCurrent)
        assertEquals(listOf(100, 500, 1000), repo.getGoodsList().getOrThrow().map { it.jifen })
        assertEquals("积分不足", repo.exchangeCoupon(100).exceptionOrNull()?.message)

        // Each task gives taskPoints once per transId; an unlock gives unlockPoints.
        repeat(9) { assertEquals(10, repo.completeShortVideoTask(1, "5", "p", null, "t$it").getOrThrow().changeAmount) }
        val again = repo.completeShortVideoTask(1, "5", "p", null, "t0").getOrThrow()
        assertEquals(listOf(0, 90, 11), listOf(again.changeAmount, again.amountCurrent, again.shortVideoAdRemain))
        assertEquals(110, repo.notifyDramaUnlock(" 8.5 ", "u1").getOrThrow().amountCurrent)
        assertEquals(0, repo.notifyDramaUnlock("8.5", "u1").getOrThrow().changeAmount)

        assertEquals(true, repo.exchangeCoupon(100).isSuccess)
        val (amount, goods) = repo.getPointsWithGoods().getOrThrow()
        assertEquals(listOf(10, 100, 3), listOf(amount.amountCurrent, amount.amountCost, goods.size))
        val bills = repo.getPointsBillList().getOrThrow()
        assertEquals(listOf(11, -100, 20), listOf(bills.size, bills[0].changeAmount, bills[1].changeAmount))
        assertEquals("2" to "1", bills[0].changeType to bills[1].changeType)
        val coupons = CompositeHandler(3).fetchCouponListAsync(0, 1, 10).getOrThrow()
        assertEquals(1, coupons.size)
        assertEquals(true, coupons[0].id.startsWith("NO.") && coupons[0].money == 1.0)
    }
}
