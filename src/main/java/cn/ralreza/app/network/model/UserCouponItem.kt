/*
 * Holds one user coupon record as an immutable data class whose generated equals, hashCode and
 * copy cover all twenty-four fields.
 */
package cn.ralreza.app.network.model

/**
 * Only name, money, startTime, endTime and status are non-nullable, so any caller building an
 * instance must supply them, while every other field accepts null.
 */
data class UserCouponItem(
    val page: Int?,
    val rows: Int?,
    val id: Int?,
    val name: String,
    val couponCopywriting: String?,
    val couponType: Int?,
    val money: Double,
    val condition: Double?,
    val startTime: Long,
    val endTime: Long,
    val status: Int,
    val useScope: String?,
    val goodsIds: String?,
    val itemIds: String?,
    val useGoodsType: Int?,
    val couponCategory: Int?,
    val useAddress: Int?,
    val cityName: String?,
    val userId: Int?,
    val catNames: String?,
    val catIds: String?,
    val jifen: Int?,
    val periodsNum: Int?,
    val periodsTotal: Int?
)
