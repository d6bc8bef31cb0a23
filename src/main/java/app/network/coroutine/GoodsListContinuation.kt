/*
 * Suspend callable that simply delegates to the repository's getGoodsList.
 */
package app.network.coroutine

class GoodsListContinuation(private val repository: PointsRepository) {
    suspend operator fun invoke() = repository.getGoodsList()
}
