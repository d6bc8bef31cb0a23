/*
 * Suspend callable that runs fetchCouponListAsync with three zero arguments.
 */
package app.network.coroutine

import app.data.CompositeHandler

class CouponListContinuation(private val repository: CompositeHandler) {
    suspend operator fun invoke() = repository.fetchCouponListAsync(0, 0, 0)
}
