package points

import cn.ralreza.app.ui.points.PointsExchangeActivity

/**
 * 兑换界面回调
 */
class PointsExchangeCallback(private val activity: PointsExchangeActivity, private val action: Int) : () -> Unit {

    override fun invoke() {
        // Codes 0 and 1 leave isExchanging as it is. Cancel, confirm and any unlisted code all
        // clear it.
        when (action) {
            0 -> activity.reloadData()
            1 -> activity.redirectToLogin()
            2 -> { // 用户取消兑换
                AppLogger.i("PointsExchangeActivity", "User cancelled exchange")
                activity.isExchanging = false
            }
            3 -> { // 用户确认兑换成功
                AppLogger.i("PointsExchangeActivity", "User confirmed exchange success")
                activity.isExchanging = false
            }
            else -> { // 兑换对话框关闭
                AppLogger.i("PointsExchangeActivity", "Exchange dialog dismissed")
                activity.isExchanging = false
            }
        }
    }
}
