/*
 * Carries the product, the user and the point cost for one exchange attempt.
 */
package cn.ralreza.app.data.model

data class ExchangeRequest(
    val productId: String,
    val userId: String,
    val requiredPoints: Long
)
