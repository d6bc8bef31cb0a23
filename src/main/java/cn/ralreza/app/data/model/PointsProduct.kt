/*
 * Describes a redeemable product and decides whether a given balance may exchange it.
 */
package cn.ralreza.app.data.model

data class PointsProduct(
    val id: String,
    val name: String,
    val description: String,
    val requiredPoints: Long,
    val iconUrl: String? = null,
    val iconRes: Int = 0,
    val category: String = "",
    val isAvailable: Boolean = true,
    val stock: Int = -1, // -1表示无限库存
    val validityDays: Int = -1
) {
    /**
     * 获取积分显示文本
     */
    fun getPointsText(): String = "${requiredPoints}积分"
    
    /**
     * 检查是否可以兑换
     */
    fun canExchange(userPoints: Long): Boolean {
        // All three checks must pass; for example, 100 points fails against a 120-point item, and
        // stock 0 fails whatever the balance.
        return isAvailable && userPoints >= requiredPoints && (stock == -1 || stock > 0)
    }
}
