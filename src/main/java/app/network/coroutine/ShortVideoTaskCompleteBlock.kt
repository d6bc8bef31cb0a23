/*
 * Suspend callable that passes its stored ShortVideoTaskCompleteRequest directly to
 * apiService.completeShortVideoTask; repeated calls resend the same request.
 */
package app.network.coroutine

import cn.ralreza.app.network.model.ShortVideoTaskCompleteRequest

class ShortVideoTaskCompleteBlock(
    private val repository: PointsRepository,
    private val request: ShortVideoTaskCompleteRequest
) {
    suspend operator fun invoke() = repository.apiService.completeShortVideoTask(request)
}
