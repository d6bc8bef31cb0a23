package cn.ralreza.app.network.api

import retrofit2.http.GET

import cn.ralreza.app.network.model.BaseResponse
import cn.ralreza.app.network.model.PemResult

/**
 * 证书（PEM）相关 API
 */
interface PemApiService {

    /**
     * 获取 PEM
     *
     * @return BaseResponse<PemResult> 包含 PEM 内容
     */
    @GET("app/pem/getPem.json")
    suspend fun getPem(): BaseResponse<PemResult>
}
