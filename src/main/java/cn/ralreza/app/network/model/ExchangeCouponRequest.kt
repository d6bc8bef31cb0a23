/*
 * Coupon exchange request body carrying the jifen amount as an integer.
 */
package cn.ralreza.app.network.model

data class ExchangeCouponRequest(
    val jifen: Int
)
