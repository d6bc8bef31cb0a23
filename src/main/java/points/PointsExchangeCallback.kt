package points

import cn.ralreza.app.ui.points.PointsExchangeActivity

/**
 * 兑换界面回调
 */
class PointsExchangeCallback(private val activity: PointsExchangeActivity, private val action: Int) : () -> Unit {

    override fun invoke() {
        // Codes 0 and 1 leave exchangeDialogShowing as it is. Cancel, confirm and any unlisted code all
        // clear it.
        when (action) {
            0 -> activity.loadData()
            1 -> activity.handleTokenExpired()
            2 -> { // 用户取消兑换
                AppLogger.i("PointsExchangeActivity", "User cancelled exchange")
                activity.exchangeDialogShowing = false
            }
            3 -> { // 用户确认兑换成功
                AppLogger.i("PointsExchangeActivity", "User confirmed exchange success")
                activity.exchangeDialogShowing = false
            }
            else -> { // 兑换对话框关闭
                AppLogger.i("PointsExchangeActivity", "Exchange dialog dismissed")
                activity.exchangeDialogShowing = false
            }
        }
    }
}
