/*
 * Suspend callable that runs the repository's exchangeCoupon with argument 0 on every call.
 */
package app.network.coroutine

class ExchangeCouponContinuation(private val repository: PointsRepository) {
    suspend operator fun invoke() = repository.exchangeCoupon(0)
}
