package app.network.coroutine

import cn.ralreza.app.network.model.PointsBillRequest

class PointsBillListBlock(private val repository: PointsRepository) {
    /**
     * A new PointsBillRequest() is built per call; callers cannot change it.
     */
    suspend operator fun invoke() = repository.apiService.getPointsBillList(PointsBillRequest())
}
