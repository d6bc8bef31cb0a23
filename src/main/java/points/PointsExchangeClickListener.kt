/*
 * A click listener whose action code picks the result: 0 closes the exchange activity, and any
 * other code opens PointsBillActivity.
 */
package points

import android.content.Intent
import android.view.View
import cn.ralreza.app.ui.points.PointsBillActivity
import cn.ralreza.app.ui.points.PointsExchangeActivity

/**
 * 兑换界面点击监听器
 */
class PointsExchangeClickListener(
    private val activity: PointsExchangeActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            // Only 0 closes the page; any other value, negative ones included, opens the bill
            // page.
            0 -> activity.finish() // 关闭页面
            else -> activity.startActivity(
                Intent(activity, PointsBillActivity::class.java)
            ) // 打开积分账单
        }
    }
}
