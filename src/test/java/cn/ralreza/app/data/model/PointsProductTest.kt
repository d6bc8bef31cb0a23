/*
 * Checks canExchange for a 500-point product, changing one field at a time through copies: the
 * points offered, the isAvailable flag and the stock.
 */
package cn.ralreza.app.data.model

import org.junit.Assert.assertEquals
import org.junit.Test

class PointsProductTest {
    @Test
    fun canExchangeNeedsAvailabilityPointsAndStock() {
        val p = PointsProduct("1", "5元优惠券", "", 500)
        assertEquals(true, p.canExchange(500))
        // 499 is one point short of the 500 price, so this case fails on points alone.
        assertEquals(false, p.canExchange(499))
        assertEquals(false, p.copy(isAvailable = false).canExchange(900))
        assertEquals(false, p.copy(stock = 0).canExchange(900))
        assertEquals(true, p.copy(stock = 1).canExchange(900))
    }
}
