package cn.ralreza.app.network.api

import retrofit2.http.Body
import retrofit2.http.POST

import cn.ralreza.app.network.model.BaseResponse
import cn.ralreza.app.network.model.UpdateInfo
import cn.ralreza.app.network.model.UpdateRequest

/**
 * 版本更新相关 API
 */
interface UpdateApiService {

    /**
     * 获取最新版本信息
     *
     * @param request 请求参数
     * @return BaseResponse<UpdateInfo> 版本更新信息
     */
    @POST("version/getNewest.json")
    suspend fun getNewestVersion(@Body request: UpdateRequest): BaseResponse<UpdateInfo>
}
