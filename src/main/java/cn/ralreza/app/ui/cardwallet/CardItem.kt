/*
 * Holds one wallet coupon for display. The trailing fields default to zero or empty so callers may
 * omit them, as the list's footer placeholder does.
 */
package cn.ralreza.app.ui.cardwallet

data class CardItem(
    val id: String,
    val title: String,
    val amount: String,
    val validDate: String,
    val isUsed: Boolean,
    val cardType: String,
    val couponType: Int,
    val couponCategory: Int,
    val money: Double,
    val jifen: Int = 0,
    val periodsNum: Int = 0,
    val periodsTotal: Int = 0,
    val name: String = "",
    val condition: Int = 0
)
