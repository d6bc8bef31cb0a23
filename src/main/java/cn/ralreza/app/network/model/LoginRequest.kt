/*
 * Login request body pairing a mobile number with its validateCode.
 */
package cn.ralreza.app.network.model

data class LoginRequest(
    val mobile: String,
    val validateCode: String
)
