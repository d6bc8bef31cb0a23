/*
 * Update check request whose only field defaults to null, so it carries no data.
 */
package cn.ralreza.app.network.model

data class UpdateRequest(
    val placeholder: String? = null
)
