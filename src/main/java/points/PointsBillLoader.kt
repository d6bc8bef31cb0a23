/*
 * Loads the points bill list from the activity's repository and maps each bill to a
 * PointsBillUiModel with display labels. It then submits the list to the adapter and switches the
 * activity to its empty, content or error state. A failed result and a thrown exception both end
 * in showError.
 */
package points

import cn.ralreza.app.ui.points.PointsBillActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * 积分账单数据加载器
 */
class PointsBillLoader(private val activity: PointsBillActivity, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    /**
     * Lets the loader be passed as a suspend block that takes a scope; the scope is ignored and
     * load simply runs.
     */
    override suspend fun invoke(scope: CoroutineScope) = load()

    /**
     * 加载积分账单数据
     */
    suspend fun load() {
        try {
            activity.repository.getPointsBillList()
                .onSuccess { bills ->
                    if (bills.isEmpty()) {
                        PointsBillActivity.showEmpty(activity)
                        // Returns from load itself, not only from the lambda, so an empty list
                        // never reaches submitList or showContent.
                        return
                    }

                    val uiModels = bills.map { bill ->
                        val type = bill.changeType
                        val amount = bill.changeAmount
                        val billId = bill.id
                        val createTime = bill.createTime

                        // Example: id 12, createTime "t1", amount -50, no remark and type "2" give
                        // uniqueId "12_t1_-50", typeLabel "积分消耗" and amountLabel "-50". A non-null
                        // remark replaces the type label.
                        PointsBillUiModel(
                            uniqueId = "${billId}_${createTime}_${amount}",
                            time = createTime,
                            typeLabel = bill.remark ?: when (type) {
                                "1" -> "积分获取"
                                "2" -> "积分消耗"
                                "3" -> "积分过期"
                                else -> "积分变动"
                            },
                            amountLabel = when {
                                amount > 0 -> "+$amount"
                                amount < 0 -> amount.toString()
                                else -> "0"
                            },
                            changeAmount = amount
                        )
                    }
                    activity.adapter.submitList(uiModels)
                    PointsBillActivity.showContent(activity)
                }
                .onFailure { error ->
                    AppLogger.e("PointsBillActivity", "Load points bill failed")
                    PointsBillActivity.showError(activity, error)
                }

        } catch (e: Exception) {
            AppLogger.e("PointsBillActivity", "Load points bill error")
            PointsBillActivity.showError(activity, e)
        }
    }
}
