/*
 * Suspend callable that runs the repository's notifyDramaUnlock with both arguments null.
 */
package app.network.coroutine

class DramaUnlockContinuation(private val repository: PointsRepository) {
    suspend operator fun invoke() = repository.notifyDramaUnlock(null, null)
}
