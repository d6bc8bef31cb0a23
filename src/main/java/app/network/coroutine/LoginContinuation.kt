package app.network.coroutine

import app.data.CompositeHandler

class LoginContinuation(private val repository: CompositeHandler) {
    /**
     * Both loginAsync arguments are always null, whatever state the caller holds.
     */
    suspend operator fun invoke() = repository.loginAsync(null, null)
}
