/*
 * Wraps one newest-version request, sent with a default UpdateRequest, as a callable suspend
 * object.
 */
package app.network.coroutine

import cn.ralreza.app.network.api.UpdateApiService
import cn.ralreza.app.network.model.UpdateRequest

internal class NewestVersionLambda(private val updateService: UpdateApiService) {

    suspend operator fun invoke() = updateService.getNewestVersion(UpdateRequest())
}
