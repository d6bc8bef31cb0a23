/*
 * Goods list request body whose single optional field defaults to null.
 */
package cn.ralreza.app.network.model

data class GoodsListRequest(
    val placeholder: String? = null
)
