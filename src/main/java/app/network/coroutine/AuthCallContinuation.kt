package app.network.coroutine

import app.data.CompositeHandler

/**
 * Each invocation calls sendVerificationCodeAsync with null; callers cannot supply an argument.
 */
class AuthCallContinuation(private val repository: CompositeHandler) {
    suspend operator fun invoke() = repository.sendVerificationCodeAsync(null)
}
