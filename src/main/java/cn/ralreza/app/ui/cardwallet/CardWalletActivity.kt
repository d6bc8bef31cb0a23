/*
 * Sets up the card wallet screen with a white status bar and dark icons, where ImmersionBar treats
 * ivBack as the title bar. Navigation clicks on ivBack go to ViewClickDispatcher.
 * CardWalletPagerAdapter fills vpContent, and a TabLayoutMediator links tabLayout to it.
 */
package cn.ralreza.app.ui.cardwallet

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import callbacks.CardWalletPagerAdapter
import app.ui.callbacks.ConfigCallbackDispatcher
import app.ui.callbacks.ViewClickDispatcher
import cn.ralreza.app.databinding.ActivityCardWalletBinding
import com.google.android.material.tabs.TabLayoutMediator
import com.gyf.immersionbar.ImmersionBar

class CardWalletActivity : AppCompatActivity() {

    companion object {
        const val TAB_COUPONS = 0
    }

    private lateinit var binding: ActivityCardWalletBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCardWalletBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ImmersionBar.with(this).apply {
            statusBarColor(android.R.color.white)
            statusBarDarkFont(true)
            titleBar(binding.ivBack)
            init()
        }

        binding.ivBack.setNavigationOnClickListener(ViewClickDispatcher(0, this))

        binding.vpContent.adapter = CardWalletPagerAdapter(this)

        // The pager adapter is set on the line above because TabLayoutMediator.attach throws if
        // the ViewPager2 has no adapter yet.
        TabLayoutMediator(binding.tabLayout, binding.vpContent, ConfigCallbackDispatcher(0)).attach()
    }
}
