package points

import cn.ralreza.app.network.model.ServerErrorException
import cn.ralreza.app.network.model.TokenExpiredException
import cn.ralreza.app.ui.points.PointsExchangeActivity

/**
 * 积分数据加载器
 */
class PointsDataLoader(private val activity: PointsExchangeActivity) {

    /**
     * 加载积分和商品数据
     */
    suspend fun load() {
        try {
            // 调用数据存储层获取积分和商品列表
            AppLogger.i("PointsExchangeActivity", "Loading points data")
            activity.stateStore.getPointsWithGoods()
                .onSuccess { (points, products) ->
                    AppLogger.i("PointsExchangeActivity", "Both points and goods data loaded successfully")

                    // An empty goods list shows the error view, even when the points loaded.
                    if (products.isEmpty()) {
                        AppLogger.w("PointsExchangeActivity", "Goods list is empty")
                        activity.showError(ServerErrorException("暂无可兑换商品"))
                        // This skips showData and showContent. onFailure does not run for a
                        // success.
                        return@onSuccess
                    }

                    activity.showData(points, products)
                    activity.showContent()
                }
                .onFailure { error ->
                    AppLogger.e("PointsExchangeActivity", "Failed to load points data")
                    // 检查是否是登录过期异常
                    if (error is TokenExpiredException) {
                        // An expired token sends the user to login instead of showing the error
                        // view.
                        activity.redirectToLogin()
                    } else {
                        activity.showError(error)
                    }
                }
        } catch (e: Exception) {
            // Exceptions that are thrown, rather than returned as a failed result, get the same
            // token-expiry check.
            AppLogger.e("PointsExchangeActivity", "Exception during loading points data")
            // 检查是否是登录过期异常
            if (e is TokenExpiredException) {
                activity.redirectToLogin()
            } else {
                activity.showError(e)
            }
        }
    }
}
