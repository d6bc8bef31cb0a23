package cn.ralreza.app.network.api

import retrofit2.http.Body
import retrofit2.http.POST

import cn.ralreza.app.network.model.BaseResponse
import cn.ralreza.app.network.model.GetCodeRequest
import cn.ralreza.app.network.model.LoginRequest
import cn.ralreza.app.network.model.LoginResult
import cn.ralreza.app.network.model.LogoutRequest

/**
 * 认证相关 API
 */
interface AuthApiService {

    /**
     * 手机号登录
     *
     * @param request 登录请求参数
     * @return BaseResponse<LoginResult> 服务端登录结果
     */
    @POST("login/mobileLogin.json")
    suspend fun mobileLogin(@Body request: LoginRequest): BaseResponse<LoginResult>

    /**
     * 发送短信验证码
     *
     * @param request 获取验证码请求
     * @return BaseResponse<Unit> 验证码请求是否成功
     */
    @POST("login/mobileGetCode.json")
    suspend fun getVerificationCode(@Body request: GetCodeRequest): BaseResponse<Unit>

    /**
     * 账号注销
     *
     * @param request 注销请求参数
     * @return BaseResponse<Unit> 注销结果
     */
    @POST("logout.json")
    suspend fun logout(@Body request: LogoutRequest): BaseResponse<Unit>
}
