/*
 * Suspend callable that delegates to the handler's logoutAsync with no arguments.
 */
package app.network.coroutine

import app.data.CompositeHandler

class LogoutContinuation(private val repository: CompositeHandler) {
    suspend operator fun invoke() = repository.logoutAsync()
}
