package cn.ralreza.app.network.model

/**
 * 积分查询请求体
 */
data class PointsAmountRequest(
    val placeholder: String? = null
)
