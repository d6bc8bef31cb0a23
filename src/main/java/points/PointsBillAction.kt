package points

import cn.ralreza.app.ui.points.PointsBillActivity

/** Error-state actions of the bill screen: 0 retry, 1 login. */
class PointsBillAction(private val activity: PointsBillActivity, private val action: Int) : () -> Unit {
    override fun invoke() = if (action == 0) activity.loadBills() else activity.handleTokenExpired()
}
