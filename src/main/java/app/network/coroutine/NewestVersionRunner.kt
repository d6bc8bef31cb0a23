/*
 * Runs the newest-version request inside safeApiCall, building a new NewestVersionLambda on every
 * call.
 */
package app.network.coroutine

import app.network.extensions.safeApiCall
import cn.ralreza.app.network.api.UpdateApiService

internal class NewestVersionRunner(private val updateService: UpdateApiService) {

    suspend operator fun invoke() = safeApiCall { NewestVersionLambda(updateService).invoke() }
}
