/*
 * Code request body whose only field is the mobile number.
 */
package cn.ralreza.app.network.model

data class GetCodeRequest(
    val mobile: String
)
