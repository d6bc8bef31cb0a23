/*
 * Holds a points balance with its validity text; lastUpdated defaults to the clock time when the
 * object is built.
 */
package cn.ralreza.app.data.model

data class PointsInfo(
    val availablePoints: Long,
    val validityText: String,
    val lastUpdated: Long = System.currentTimeMillis()
)
