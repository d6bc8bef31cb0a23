/*
 * Hosts the bottom-navigation tabs as fragments inside main_container, keeping each created tab
 * alive and switching which one is shown. Tab fragments are tagged "tab" plus their index, and
 * showTab relies on that prefix to find and hide the others. A tab's content is chosen once, when
 * the tab is first created, so later changes to the youth-mode setting do not alter tabs that
 * already exist.
 */
package cn.ralreza.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.Fragment
import cn.ralreza.app.ui.drama.DramaFragmentProvider
import cn.ralreza.app.ui.main.WebViewFragment
import cn.ralreza.app.ui.profile.ProfileFragment
import cn.ralreza.app.ui.video.VideoFragmentProvider
import cn.ralreza.app.ui.youthmode.YouthModeBlockedFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import settings.SettingsStore

/** Four tabs: home H5 page, short drama, short video, profile. */
class MainActivity : AppCompatActivity() {

    private lateinit var nav: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        nav = findViewById(R.id.bottom_nav)
        // The index comes from the item's position in the menu, so menu order must match the index
        // cases in createTab.
        nav.setOnItemSelectedListener { showTab(nav.menu.children.indexOf(it)); true }
        selectTab(0)
    }

    fun selectTab(index: Int) {
        // Checking an item does not run the selection listener, so selectTab shows the tab itself.
        nav.menu.getItem(index).isChecked = true
        showTab(index)
    }

    private fun showTab(index: Int) {
        val fm = supportFragmentManager
        val tx = fm.beginTransaction()
        fm.fragments.filter { it.tag?.startsWith("tab") == true }.forEach { tx.hide(it) }
        val tab = fm.findFragmentByTag("tab$index")
        if (tab == null) tx.add(R.id.main_container, createTab(index), "tab$index") else tx.show(tab)
        tx.commitNow()
    }

    private fun createTab(index: Int): Fragment {
        val youthMode = SettingsStore.getInstance().getBoolean("youth_mode_enabled")
        return when {
            index == 0 -> WebViewFragment().apply { arguments = bundleOf("arg_url" to "https://portal.example/app/index.html") }
            // Index 0 has already matched above, so only indexes 1 and 2 are blocked; e.g. index 2
            // with youth mode on gives content_type "短视频".
            index < 3 && youthMode -> YouthModeBlockedFragment().apply {
                arguments = bundleOf("content_type" to if (index == 1) "短剧" else "短视频")
            }
            index == 1 -> DramaFragmentProvider.DramaHomeFragment()
            index == 2 -> VideoFragmentProvider.VideoHomeFragment()
            else -> ProfileFragment()
        }
    }
}
