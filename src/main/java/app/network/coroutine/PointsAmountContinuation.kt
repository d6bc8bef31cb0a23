/*
 * Suspend callable that simply delegates to the repository's getPointsAmount.
 */
package app.network.coroutine

class PointsAmountContinuation(private val repository: PointsRepository) {
    suspend operator fun invoke() = repository.getPointsAmount()
}
