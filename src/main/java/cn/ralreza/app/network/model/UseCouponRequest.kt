package cn.ralreza.app.network.model

/**
 * 优惠券使用请求参数
 */
data class UseCouponRequest(
    val couponId: String
)
