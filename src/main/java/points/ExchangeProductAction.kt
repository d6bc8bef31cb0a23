/*
 * Logs the product name and starts a PointsExchangeJob for it in the activity's lifecycleScope, so
 * the job is cancelled along with that lifecycle.
 */
package points

import androidx.lifecycle.lifecycleScope
import cn.ralreza.app.data.model.PointsExchangeItem
import cn.ralreza.app.ui.points.PointsExchangeActivity
import kotlinx.coroutines.launch

/**
 * 兑换商品协程动作
 */
class ExchangeProductAction(
    private val activity: PointsExchangeActivity,
    private val product: PointsExchangeItem.Product
) : () -> Unit {

    override fun invoke() {
        AppLogger.i("PointsExchangeActivity", "Performing exchange for product: ${product.name}")

        // launch returns at once, so invoke does not wait for the exchange.
        activity.lifecycleScope.launch {
            PointsExchangeJob(activity, product).execute()
        }
    }
}
