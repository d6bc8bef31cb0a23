/*
 * Suspend callable that fetches user coupons through getUserCouponList on the handler's payload
 * cast to CardWalletApiService; any other payload type throws ClassCastException.
 */
package app.network.coroutine

import app.data.CompositeHandler
import cn.ralreza.app.network.api.CardWalletApiService
import cn.ralreza.app.network.model.UserCouponListRequest

class UserCouponListBlock(
    private val repository: CompositeHandler,
    private val request: UserCouponListRequest
) {
    suspend operator fun invoke() = (repository.payload as CardWalletApiService).getUserCouponList(request)
}
