package cn.ralreza.app.network.model

// 优惠券列表请求
data class UserCouponListRequest(
    val page: Int = 1,
    val rows: Int = 50,
    val status: Int
)
