/*
 * Loads points and goods together through the activity's repository and shows them. An expired
 * login goes to handleTokenExpired, and other errors go to showError. An empty goods list is
 * treated as a server error. Failures reported in the result and thrown exceptions get the same
 * routing.
 */
package points

import cn.ralreza.app.network.model.ServerErrorException
import cn.ralreza.app.network.model.TokenExpiredException
import cn.ralreza.app.ui.points.PointsExchangeActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException

/**
 * 积分数据加载器
 */
class PointsDataLoader(private val activity: PointsExchangeActivity, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused; invoking the loader just runs load.
     */
    override suspend fun invoke(scope: CoroutineScope) = load()

    /**
     * 加载积分和商品数据
     */
    suspend fun load() {
        try {
            // 调用数据存储层获取积分和商品列表
            AppLogger.i("PointsExchangeActivity", "Loading points data")
            // The success value is destructured into the points value and the product list.
            activity.repository.getPointsWithGoods()
                .onSuccess { (points, products) ->
                    AppLogger.i("PointsExchangeActivity", "Both points and goods data loaded successfully")

                    if (products.isEmpty()) {
                        AppLogger.w("PointsExchangeActivity", "Goods list is empty")
                        // An empty goods list is reported through showError as a
                        // ServerErrorException.
                        activity.showError(ServerErrorException("暂无可兑换商品"))
                        // This skips displayData and showContent. onFailure does not run for a
                        // success.
                        return@onSuccess
                    }

                    PointsExchangeActivity.displayData(activity, points, products)
                    PointsExchangeActivity.showContent(activity)
                }
                .onFailure { error ->
                    AppLogger.e("PointsExchangeActivity", "Failed to load points data")
                    // 检查是否是登录过期异常
                    if (error is TokenExpiredException) {
                        activity.handleTokenExpired()
                    } else {
                        activity.showError(error)
                    }
                }
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation is not caught by the Exception branch below
            // and shown as a load error.
            throw e
        } catch (e: Exception) {
            AppLogger.e("PointsExchangeActivity", "Exception during loading points data")
            // 检查是否是登录过期异常
            if (e is TokenExpiredException) {
                activity.handleTokenExpired()
            } else {
                activity.showError(e)
            }
        }
    }
}
