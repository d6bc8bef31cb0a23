/*
 * Suspend callable that simply delegates to the repository's getPointsWithGoods.
 */
package app.network.coroutine

class PointsWithGoodsContinuation(private val repository: PointsRepository) {
    suspend operator fun invoke() = repository.getPointsWithGoods()
}
