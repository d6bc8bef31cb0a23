/*
 * Suspend callable that logs out through the handler's payload cast to AuthApiService, passing
 * LogoutRequest itself rather than a new instance.
 */
package app.network.coroutine

import app.data.CompositeHandler
import cn.ralreza.app.network.api.AuthApiService
import cn.ralreza.app.network.model.LogoutRequest

class LogoutBlock(private val repository: CompositeHandler) {
    suspend operator fun invoke() = (repository.payload as AuthApiService).logout(LogoutRequest)
}
