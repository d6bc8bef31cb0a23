/*
 * Card wallet payloads: usable cards split into nullable single and general lists, a total count
 * reply, and the request and reply for unbinding cards by id.
 */
package cn.ralreza.app.network.model

data class UsableDramaCards(
    val single: List<UserCard>?,
    val general: List<UserCard>?
)

data class UserCard(
    val uid: String,
    val appName: String,
    val dramaName: String,
    val cardType: String
)

data class UnselectedCardRes(val total: Int)

data class UnbindCardsRequest(val ids: List<String>)

data class UnbindCardsRes(val success: Boolean)
