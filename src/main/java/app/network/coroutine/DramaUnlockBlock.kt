/*
 * Suspend callable that sends its stored DramaUnlockRequest straight to
 * apiService.notifyDramaUnlock, skipping the repository's own methods.
 */
package app.network.coroutine

import cn.ralreza.app.network.model.DramaUnlockRequest

class DramaUnlockBlock(
    private val repository: PointsRepository,
    private val request: DramaUnlockRequest
) {
    suspend operator fun invoke() = repository.apiService.notifyDramaUnlock(request)
}
