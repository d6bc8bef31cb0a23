/*
 * Suspend callable that simply delegates to the repository's getPointsBillList.
 */
package app.network.coroutine

class PointsBillListContinuation(private val repository: PointsRepository) {
    suspend operator fun invoke() = repository.getPointsBillList()
}
