package app.network.coroutine

import cn.ralreza.app.network.model.GoodsListRequest

class GoodsListBlock(private val repository: PointsRepository) {
    /**
     * A new GoodsListRequest() is built per call; callers cannot change it.
     */
    suspend operator fun invoke() = repository.apiService.getGoodsList(GoodsListRequest())
}
