package cn.ralreza.app.network.api

import retrofit2.http.Body
import retrofit2.http.POST

import cn.ralreza.app.network.model.BaseResponse
import cn.ralreza.app.network.model.DramaUnlockRequest
import cn.ralreza.app.network.model.DramaUnlockResult
import cn.ralreza.app.network.model.ExchangeCouponRequest
import cn.ralreza.app.network.model.GoodsItem
import cn.ralreza.app.network.model.GoodsListRequest
import cn.ralreza.app.network.model.PointsAmountRequest
import cn.ralreza.app.network.model.PointsAmountResult
import cn.ralreza.app.network.model.PointsBillRecord
import cn.ralreza.app.network.model.PointsBillRequest
import cn.ralreza.app.network.model.ShortVideoTaskCompleteRequest
import cn.ralreza.app.network.model.ShortVideoTaskResult

import com.google.gson.JsonElement

/**
 * 积分/奖励相关 API
 */
interface PointsApiService {

    /**
     * 查询用户金额及基本信息
     *
     * @param request 请求参数
     * @return BaseResponse<PointsAmountResult>
     */
    @POST("thirdparty/adJifen/adTaskAmount.json")
    suspend fun getPointsAmount(@Body request: PointsAmountRequest = PointsAmountRequest()): BaseResponse<PointsAmountResult>

    /**
     * 查询用户积分账单列表
     *
     * @param request 请求参数
     * @return BaseResponse<List<PointsBillRecord>> 账单列表
     */
    @POST("thirdparty/adJifen/amountChangeList.json")
    suspend fun getPointsBillList(@Body request: PointsBillRequest = PointsBillRequest()): BaseResponse<List<PointsBillRecord>>

    /**
     * 商品列表
     *
     * @param request 请求参数
     * @return BaseResponse<List<GoodsItem>> 商品列表
     */
    @POST("thirdparty/adJifen/goodsList.json")
    suspend fun getGoodsList(@Body request: GoodsListRequest = GoodsListRequest()): BaseResponse<List<GoodsItem>>

    /**
     * 兑换优惠券/折扣券
     *
     * @param request 请求参数
     * @return BaseResponse<JsonElement> 兑换结果
     */
    @POST("thirdparty/adJifen/exchangeCoupon.json")
    suspend fun exchangeCoupon(@Body request: ExchangeCouponRequest): BaseResponse<JsonElement>

    /**
     * 刷短视频完成上报
     *
     * @param request 请求参数
     * @return BaseResponse<ShortVideoTaskResult> 上报结果
     */
    @POST("thirdparty/adJifen/shortVideoTaskComplete.json")
    suspend fun completeShortVideoTask(@Body request: ShortVideoTaskCompleteRequest): BaseResponse<ShortVideoTaskResult>

    /**
     * 短剧解锁通知
     *
     * @param request 请求参数
     * @return BaseResponse<DramaUnlockResult> 解锁结果
     */
    @POST("thirdparty/adJifen/unlock.json")
    suspend fun notifyDramaUnlock(@Body request: DramaUnlockRequest): BaseResponse<DramaUnlockResult>
}
