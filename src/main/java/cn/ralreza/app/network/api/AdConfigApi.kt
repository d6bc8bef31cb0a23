package cn.ralreza.app.network.api

import retrofit2.http.POST

import cn.ralreza.app.network.model.AdConfigItem
import cn.ralreza.app.network.model.BaseResponse

/**
 * 广告配置接口
 *
 * 返回广告位配置列表
 *
 * ## adType 含义
 * - `1` 开屏广告（splash）
 * - `2` 激励视频广告（rewarded）
 * - `3` 短剧激励视频广告（drama_rewarded）
 * - `4` GroMore 插槽 B（gromore_slot_b）
 * - `5` ToBid 插槽 C（tobid_slot_c）
 */
interface AdConfigApi {

    /**
     * 获取广告配置
     *
     * @return BaseResponse 包含广告配置列表
     */
    @POST("thirdparty/adJifen/config.json")
    suspend fun getAdConfig(): BaseResponse<List<AdConfigItem>>
}
