/*
 * Shows the user's points bill as a list, with loading, error, empty and content states drawn in
 * stateView. onCreate sets up an immersive status bar, the back navigation and the RecyclerView,
 * then calls loadBills. loadBills shows the loading state, hides layout and imageView, and
 * launches a PointsBillLoader coroutine in lifecycleScope. The companion helpers take the activity
 * as a parameter and switch stateView together with the visibility of layout and imageView.
 * showError sends TokenExpiredException to handleTokenExpired, which opens phone login and closes
 * this screen.
 */
package cn.ralreza.app.ui.points

import app.network.coroutine.PointsRepository
import analytics.AnalyticsLogger
import app.log.AppLogger
import toast.ToastUtils
import points.PointsBillAction
import points.PointsBillLoader
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.ralreza.app.databinding.ActivityPointsBillBinding
import cn.ralreza.app.network.model.TokenExpiredException
import cn.ralreza.app.ui.login.PhoneLoginActivity
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.launch

class PointsBillActivity : AppCompatActivity() {
    lateinit var binding: ActivityPointsBillBinding

    /**
     * Both are created once per activity instance and are public.
     */
    val repository = PointsRepository()
    val adapter = PointsBillAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPointsBillBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 沉浸式状态栏
        val immersionBar = ImmersionBar.with(this)
        // Colour int 0 is fully transparent. fitsSystemWindows(false) lets content draw under the
        // status bar, and titleBar(toolbar) keeps the toolbar clear of it.
        immersionBar.statusBarColorInt(0)
        immersionBar.statusBarDarkFont(true)
        immersionBar.fitsSystemWindows(false)
        immersionBar.titleBar(binding.toolbar)
        immersionBar.init()

        binding.toolbar.setNavigationOnClickListener {
            finish()
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter

        loadBills()
    }

    fun loadBills() {
        AnalyticsLogger.renderLoading(binding.stateView, "加载中...")
        // The list area and image stay hidden while loading so stale content is not shown under
        // the loading state.
        binding.layout.visibility = View.GONE
        binding.imageView.visibility = View.GONE

        // The coroutine is cancelled automatically when the activity is destroyed, because it runs
        // in lifecycleScope.
        lifecycleScope.launch(block = PointsBillLoader(this, null))
    }

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * A token expiry skips the error UI entirely. Any other error renders with retry-style
         * actions and hides the list area, the same as the loading and empty states.
         */
        fun showError(activity: PointsBillActivity, e: Throwable) {
            if (e is TokenExpiredException) {
                activity.handleTokenExpired()
                return
            }
            AnalyticsLogger.renderError(
                view = activity.binding.stateView,
                throwable = e,
                primaryAction = PointsBillAction(activity, 0),
                secondaryAction = PointsBillAction(activity, 1),
            )
            activity.binding.layout.visibility = View.GONE
            activity.binding.imageView.visibility = View.GONE
        }

        fun showContent(activity: PointsBillActivity) {
            AnalyticsLogger.renderContent(activity.binding.stateView)
            activity.binding.layout.visibility = View.VISIBLE
            activity.binding.imageView.visibility = View.VISIBLE
        }

        fun showEmpty(activity: PointsBillActivity) {
            // The empty state is set directly on stateView instead of going through
            // AnalyticsLogger like the other states.
            activity.binding.stateView.showEmpty(
                "暂无积分账单",
                "完成任务或兑换即可产生积分流水"
            )
            activity.binding.layout.visibility = View.GONE
            activity.binding.imageView.visibility = View.GONE
        }
    }

    fun handleTokenExpired() {
        AppLogger.w("PointsBillActivity", "Token expired, redirecting to login")
        ToastUtils.showToast(this, "登录已过期，请重新登录")
        startActivity(Intent(this, PhoneLoginActivity::class.java))
        // finish() removes this screen from the back stack, so going back from login does not
        // return to a bill that needs a valid token.
        finish()
    }


}
