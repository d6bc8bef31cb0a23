/*
 * Suspend callable that passes its stored ExchangeCouponRequest directly to
 * apiService.exchangeCoupon; every call resends that same request.
 */
package app.network.coroutine

import cn.ralreza.app.network.model.ExchangeCouponRequest

class ExchangeCouponBlock(
    private val repository: PointsRepository,
    private val request: ExchangeCouponRequest
) {
    suspend operator fun invoke() = repository.apiService.exchangeCoupon(request)
}
