package points

import cn.ralreza.app.ui.points.PointsBillActivity

/**
 * 积分账单数据加载器
 */
class PointsBillLoader(private val activity: PointsBillActivity) {

    /**
     * 加载积分账单数据
     */
    suspend fun load() {
        try {
            activity.stateStore.getPointsBillList()
                .onSuccess { bills ->
                    if (bills.isEmpty()) {
                        activity.showEmpty()
                        // This leaves load() itself, not just the lambda, so an empty list shows
                        // the empty view and no list is submitted.
                        return
                    }

                    val uiModels = bills.map { bill ->
                        val type = bill.changeType
                        val amount = bill.changeAmount
                        val billId = bill.id
                        val createTime = bill.createTime

                        // uniqueId joins id, createTime and amount, e.g. id 12, time "t1" and
                        // amount -50 give "12_t1_-50". The diff callback matches rows on it.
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
                                // toString() already adds '-' for negatives, so only positives
                                // need '+'. For example, 30 shows as "+30".
                                amount > 0 -> "+$amount"
                                amount < 0 -> amount.toString()
                                else -> "0"
                            },
                            changeAmount = amount
                        )
                    }
                    activity.adapter.submitList(uiModels)
                    activity.showContent()
                }
                .onFailure { error ->
                    AppLogger.e("PointsBillActivity", "Load points bill failed")
                    activity.showError(error)
                }

        } catch (e: Exception) {
            AppLogger.e("PointsBillActivity", "Load points bill error")
            activity.showError(e)
        }
    }
}
