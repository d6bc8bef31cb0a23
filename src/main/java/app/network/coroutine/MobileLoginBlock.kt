/*
 * Suspend callable that sends its stored LoginRequest to mobileLogin on the payload; a payload
 * that is not an AuthApiService throws ClassCastException.
 */
package app.network.coroutine

import app.data.CompositeHandler
import cn.ralreza.app.network.api.AuthApiService
import cn.ralreza.app.network.model.LoginRequest

class MobileLoginBlock(
    private val repository: CompositeHandler,
    private val request: LoginRequest
) {
    suspend operator fun invoke() = (repository.payload as AuthApiService).mobileLogin(request)
}
