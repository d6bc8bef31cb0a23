package cn.ralreza.app.network.model

/**
 * 用户积分信息
 */
data class PointsAmountResult(
    val id: Int,
    val userId: Int,
    val userMobile: String,
    val amountTotal: Int,
    val amountCurrent: Int,
    val amountCost: Int,
    val updateTime: String,
    val popUpNotification: Int
)
