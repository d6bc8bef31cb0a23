package app.network.coroutine

import app.data.CompositeHandler

/**
 * Each invocation calls sendVerificationCodeAsync with the phone it was built with.
 */
class VerificationCodeContinuation(private val repository: CompositeHandler, private val phone: String) {
    suspend operator fun invoke() = repository.sendVerificationCodeAsync(phone)
}
