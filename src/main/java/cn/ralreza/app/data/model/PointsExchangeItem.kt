/*
 * Models the rows of a points exchange list as a sealed hierarchy: a balance header, a titled
 * section and product entries, so a `when` over the rows can cover every case.
 */
package cn.ralreza.app.data.model

sealed class PointsExchangeItem {
    data class Header(val availablePoints: Long) : PointsExchangeItem()
    data class Section(val title: String = "积分兑换") : PointsExchangeItem()
    data class Product(
        val id: String,
        val name: String,
        val description: String,
        val requiredPoints: Long,
        val iconRes: Int,
        val pointsText: String,
        val isAvailable: Boolean = true
    ) : PointsExchangeItem()
}
