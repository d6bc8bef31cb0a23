/*
 * Suspend callable that runs completeShortVideoTask with 0 followed by four null arguments.
 */
package app.network.coroutine

class ShortVideoTaskContinuation(private val repository: PointsRepository) {
    suspend operator fun invoke() = repository.completeShortVideoTask(0, null, null, null, null)
}
