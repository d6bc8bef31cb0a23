/*
 * Reports an exchange outcome; the id, remaining points and error code stay null unless supplied.
 */
package cn.ralreza.app.data.model

data class ExchangeResponse(
    val success: Boolean,
    val message: String,
    val exchangeId: String? = null,
    val remainingPoints: Long? = null,
    val errorCode: String? = null
)
