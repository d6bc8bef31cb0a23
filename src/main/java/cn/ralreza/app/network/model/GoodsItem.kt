/*
 * One goods entry, pairing its name with its integer jifen value.
 */
package cn.ralreza.app.network.model

data class GoodsItem(
    val jifen: Int,
    val goodsName: String
)
