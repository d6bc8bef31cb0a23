/*
 * Suspend callable that requests a verification code with its stored GetCodeRequest through the
 * payload cast to AuthApiService; any other payload type throws ClassCastException.
 */
package app.network.coroutine

import app.data.CompositeHandler
import cn.ralreza.app.network.api.AuthApiService
import cn.ralreza.app.network.model.GetCodeRequest

class VerificationCodeBlock(
    private val repository: CompositeHandler,
    private val request: GetCodeRequest
) {
    suspend operator fun invoke() = (repository.payload as AuthApiService).getVerificationCode(request)
}
