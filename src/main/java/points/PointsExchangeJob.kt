/*
 * Runs one coupon exchange for a product. It shows a loading toast and asks the repository for an
 * exchange using the product's requiredPoints converted with toInt. It then tells the activity's
 * exchange dialog, if there is one, about success or failure. Success reloads the activity's data.
 * On failure, an expired login goes to handleTokenExpired and other errors show a toast. Failures
 * reported in the result and thrown exceptions get the same handling.
 */
package points

import cn.ralreza.app.data.model.PointsExchangeItem
import cn.ralreza.app.network.model.NetworkErrorException
import cn.ralreza.app.network.model.ServerErrorException
import cn.ralreza.app.network.model.TokenExpiredException
import cn.ralreza.app.ui.points.PointsExchangeActivity
import toast.ToastUtils
import kotlin.coroutines.cancellation.CancellationException

/**
 * 积分兑换任务
 */
class PointsExchangeJob(
    private val activity: PointsExchangeActivity,
    private val product: PointsExchangeItem.Product
) {

    /**
     * 执行兑换
     */
    suspend fun execute() {
        // The whole call sits inside try, so a thrown exception gets the same dialog notice and
        // toast routing as a failed result.
        try {
            // 显示加载状态
            ToastUtils.showLoading(activity, "兑换中...")

            // 调用兑换 API
            activity.repository.exchangeCoupon(product.requiredPoints.toInt())
                .onSuccess { success ->
                    AppLogger.i("PointsExchangeActivity", "Exchange successful")
                    // The dialog may be null. loadData runs either way.
                    activity.exchangeDialog?.onExchangeSuccess()
                    // 重新加载数据
                    activity.loadData()
                }
                .onFailure { error ->
                    AppLogger.e("PointsExchangeActivity", "Exchange failed")
                    // The dialog is told about the failure first, before any token handling or
                    // toast.
                    activity.exchangeDialog?.onExchangeFailure()
                    
                    // 检查是否是登录过期异常
                    when (error) {
                        is TokenExpiredException -> {
                            // 登录过期
                            activity.handleTokenExpired()
                        }
                        is NetworkErrorException -> {
                            // 网络异常
                            ToastUtils.showToast(activity, error.message ?: "网络连接失败，请检查网络设置")
                        }
                        is ServerErrorException -> {
                            // 服务器异常
                            ToastUtils.showToast(activity, error.message ?: "兑换失败，请稍后重试")
                        }
                        else -> {
                            // Each branch shows the error's own message when it has one. Only a
                            // null message falls back to fixed text, and network errors use
                            // different fixed text.
                            ToastUtils.showToast(activity, error.message ?: "兑换失败，请稍后重试")
                        }
                    }
                }
        } catch (e: CancellationException) {
            // Rethrown so that a cancelled job neither tells the dialog about a failure nor shows
            // a toast.
            throw e
        } catch (e: Exception) {
            AppLogger.e("PointsExchangeActivity", "Exception during exchange")
            activity.exchangeDialog?.onExchangeFailure()
            
            // 检查是否是登录过期异常
            when (e) {
                is TokenExpiredException -> {
                    // 登录过期
                    activity.handleTokenExpired()
                }
                is NetworkErrorException -> {
                    // 网络异常
                    ToastUtils.showToast(activity, e.message ?: "网络连接失败，请检查网络设置")
                }
                is ServerErrorException -> {
                    // 服务器异常
                    ToastUtils.showToast(activity, e.message ?: "兑换失败，请稍后重试")
                }
                else -> {
                    ToastUtils.showToast(activity, e.message ?: "兑换失败，请稍后重试")
                }
            }
        }
    }
}
