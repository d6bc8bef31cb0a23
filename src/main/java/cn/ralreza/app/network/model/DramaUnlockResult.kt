/*
 * Unlock reply with current and cost amounts, where only changeAmount is nullable.
 */
package cn.ralreza.app.network.model

data class DramaUnlockResult(
    val amountCurrent: Int,
    val amountCost: Int,
    val changeAmount: Int?
)
