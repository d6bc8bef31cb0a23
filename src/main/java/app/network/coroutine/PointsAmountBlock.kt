package app.network.coroutine

import cn.ralreza.app.network.model.PointsAmountRequest

class PointsAmountBlock(private val repository: PointsRepository) {
    /**
     * A new PointsAmountRequest() is built per call; callers cannot change it.
     */
    suspend operator fun invoke() = repository.apiService.getPointsAmount(PointsAmountRequest())
}
