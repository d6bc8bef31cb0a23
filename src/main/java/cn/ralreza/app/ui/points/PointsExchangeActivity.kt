/*
 * Shows the user's points and a list of exchangeable goods, switching one page between loading,
 * content and error states. onCreate inflates the binding, sets up the status bar, wires the views
 * and the adapter in initViews, then calls loadData. loadData shows the loading state, hides the
 * list, the header and the exchange button, and launches a PointsDataLoader coroutine. The static
 * displayData fills the header and the adapter, and the static showContent reveals the three views
 * that loadData and showError hide. handleTokenExpired sends the user to phone login and closes
 * this screen.
 */
package cn.ralreza.app.ui.points

import toast.ToastUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.errorview.PageStates
import app.network.coroutine.PointsRepository
import app.qrcode2.UserManager
import app.ui.callbacks.ActionHandler
import cn.ralreza.app.data.model.PointsExchangeItem
import cn.ralreza.app.databinding.ActivityPointsExchangeBinding
import cn.ralreza.app.network.model.GoodsItem
import cn.ralreza.app.network.model.PointsAmountResult
import cn.ralreza.app.ui.adapter.PointsExchangeAdapter
import cn.ralreza.app.ui.common.PageState
import cn.ralreza.app.ui.dialog.ExchangeDialogFragment
import cn.ralreza.app.ui.login.PhoneLoginActivity
import com.gyf.immersionbar.ImmersionBar
import applog.AppLogger
import logging.Logger
import states.AnalyticsLogger
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import kotlinx.coroutines.launch
import points.PointsDataLoader
import points.PointsExchangeCallback
import points.PointsExchangeClickListener

class PointsExchangeActivity : AppCompatActivity() {
    val repository = PointsRepository()
    lateinit var binding: ActivityPointsExchangeBinding
    lateinit var pointsExchangeAdapter: PointsExchangeAdapter
    /**
     * Holds the last amountCurrent written by displayData; it stays 0 until data arrives.
     */
    var points: Int = 0
    var exchangeDialog: ExchangeDialogFragment? = null
    var exchangeDialogShowing = false
    var isLoaded: Boolean = false
    
    companion object {
        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun displayData(activity: PointsExchangeActivity, result: PointsAmountResult, goods: List<GoodsItem>) {
            AppLogger.logger.tag("PointsExchangeActivity")
            Logger.debug("Displaying complete data: points=${result.amountCurrent}, goods=${goods.size}")
            activity.points = result.amountCurrent
            // Keeps UserManager in step with the server, passing both the current and the cost
            // amounts.
            UserManager.updatePoints(result.amountCurrent, result.amountCost)
            AppLogger.logger.tag("PointsExchangeActivity")
            Logger.debug("Synced points to UserManager: ${result.amountCurrent}")
            
            // 更新头部积分显示
            activity.findViewById<TextView>(2131232993).text = result.amountCurrent.toString()
            
            // The section header always sits at index 0, so two goods give three items, with
            // products at indexes 1 and 2.
            val items = ArrayList<PointsExchangeItem>()
            items.add(PointsExchangeItem.Section("积分兑换"))
            items.addAll(goods.map { item ->
                // 按所需积分选择商品图标
                val iconRes = when (item.jifen) {
                    500 -> 2131165609
                    1000 -> 2131165607
                    2000 -> 2131165608
                    5000 -> 2131165610
                    else -> 2131165609
                }
                // Every field here comes from jifen, goodsName or a constant: jifen goes in as
                // text in the first and sixth arguments and as a Long in the fourth, and every
                // product gets the same fixed description.
                PointsExchangeItem.Product(
                    item.jifen.toString(),
                    item.goodsName,
                    "全场通用",
                    item.jifen.toLong(),
                    iconRes,
                    item.jifen.toString(),
                    true
                )
            })
            // Needs initViews to have run first, since pointsExchangeAdapter is lateinit and
            // reading it earlier throws.
            activity.pointsExchangeAdapter.updateItems(items)
        }

        @JvmStatic
        fun showContent(activity: PointsExchangeActivity) {
            PageStates.showContent(activity.binding.stateView)
            activity.binding.recyclerView.visibility = View.VISIBLE
            activity.binding.header.root.visibility = View.VISIBLE
            activity.binding.btnExchange.visibility = View.VISIBLE
        }
    }
    
    /**
     * initViews must come before loadData, because the loader runs against this activity and its
     * adapter must already exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is set before any other method touches a view, since every later view access
        // goes through it.
        binding = ActivityPointsExchangeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // 设置状态栏
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarColorInt(0)
        immersionBar.statusBarDarkFont(true)
        immersionBar.fitsSystemWindows(false)
        immersionBar.titleBar(binding.toolbar)
        immersionBar.keyboardEnable(true)
        immersionBar.keyboardMode(1)
        immersionBar.init()
        
        // 初始化视图
        initViews()
        
        // 加载数据
        loadData()
    }
    
    /**
     * One listener class serves both the toolbar navigation and the header button, and the integer
     * passed with the activity tells them apart.
     */
    private fun initViews() {
        // 设置Toolbar
        binding.toolbar.setNavigationOnClickListener(PointsExchangeClickListener(this, 0))
        
        // 设置头部按钮点击
        binding.header.btnExchange.setOnClickListener(PointsExchangeClickListener(this, 1))
        
        // 初始化适配器
        pointsExchangeAdapter = PointsExchangeAdapter(ActionHandler(1, this))
        
        // 设置RecyclerView
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@PointsExchangeActivity)
            adapter = pointsExchangeAdapter
        }
    }
    
    /**
     * Each call launches a new coroutine in lifecycleScope, which is cancelled when the activity
     * is destroyed, so a load cannot outlive the screen.
     */
    fun loadData() {
        AnalyticsLogger.setState(binding.stateView, PageState.LOADING, null, "加载中...", null)
        
        binding.recyclerView.visibility = View.GONE
        binding.header.root.visibility = View.GONE
        binding.btnExchange.visibility = View.GONE
        
        // 使用协程加载数据
        lifecycleScope.launch(block = PointsDataLoader(this, null))
    }
    
    
    /**
     * finish runs after startActivity, so pressing back from login does not return to this page.
     */
    fun handleTokenExpired() {
        AppLogger.logger.tag("PointsExchangeActivity")
        Logger.warn("Token expired, redirecting to login")
        ToastUtils.show(this, "登录已过期，请重新登录")
        
        startActivity(Intent(this, PhoneLoginActivity::class.java))
        finish()
    }
    
    /**
     * The two callbacks differ only in their integer code, and the same three views are hidden as
     * in loadData.
     */
    fun showError(error: Throwable) {
        // 显示错误状态
        PageStates.showError(
            binding.stateView,
            error,
            PointsExchangeCallback(this, 0),
            PointsExchangeCallback(this, 1)
        )
        
        binding.recyclerView.visibility = View.GONE
        binding.header.root.visibility = View.GONE
        binding.btnExchange.visibility = View.GONE
    }
}
