package app.network.coroutine

import app.data.CompositeHandler

class LoginContinuation(private val repository: CompositeHandler, private val phone: String, private val code: String) {
    /**
     * Logs in with the phone and code it was built with.
     */
    suspend operator fun invoke() = repository.loginAsync(phone, code)
}
