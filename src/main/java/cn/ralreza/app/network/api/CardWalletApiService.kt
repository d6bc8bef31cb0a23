package cn.ralreza.app.network.api

import retrofit2.http.Body
import retrofit2.http.POST

import cn.ralreza.app.network.model.BaseResponse
import cn.ralreza.app.network.model.UserCouponItem
import cn.ralreza.app.network.model.UserCouponListRequest

/**
 * 卡包相关 API
 */
interface CardWalletApiService {

    /**
     * 前端查看用户当前优惠券或电子卡
     *
     * @param request 请求参数
     * @return BaseResponse<List<UserCouponItem>> 用户优惠券列表
     */
    @POST("userCoupon/list.json")
    suspend fun getUserCouponList(@Body request: UserCouponListRequest): BaseResponse<List<UserCouponItem>>
}
