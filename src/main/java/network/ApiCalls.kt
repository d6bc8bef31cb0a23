package network

import app.network.extensions.safeApiCall
import app.network.extensions.safeApiCallUnit
import cn.ralreza.app.network.model.BaseResponse

/** API calls wrapped in a [Result] by [safeApiCall] / [safeApiCallUnit]. */
object ApiCalls {
    suspend fun <T> requestData(block: suspend () -> BaseResponse<T>): Result<T> = safeApiCall(block)
    suspend fun <T> requestUnit(block: suspend () -> BaseResponse<T>): Result<Unit> = safeApiCallUnit(block)
}
