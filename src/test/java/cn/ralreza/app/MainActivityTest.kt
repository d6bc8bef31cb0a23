/*
 * Checks MainActivity's bottom navigation. There are four tabs with fixed titles, and both
 * selectTab and the navigation view switch the visible fragment. The home tab is a WebViewFragment
 * given its URL argument, and the same instance is kept across switches. With youth mode on, the
 * drama and video tabs show YouthModeBlockedFragment with a tab-specific message and a button that
 * opens YouthModeActivity.
 */
package cn.ralreza.app

import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import cn.ralreza.app.ui.drama.DramaFragmentProvider
import cn.ralreza.app.ui.main.WebViewFragment
import cn.ralreza.app.ui.profile.ProfileFragment
import cn.ralreza.app.ui.video.VideoFragmentProvider
import cn.ralreza.app.ui.youthmode.YouthModeActivity
import cn.ralreza.app.ui.youthmode.YouthModeBlockedFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.SettingsStore

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The fragment visible now; single() fails the test if none or more than one is visible, so
     * hidden tabs must not count.
     */
    private fun MainActivity.shown(): Fragment = supportFragmentManager.fragments.single { it.isVisible }

    @Test
    fun fourTabsAndSelectTab() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_nav)
        // Titles are read from the menu in order, which also fixes the tab order 0 to 3 that
        // selectTab uses.
        assertEquals(listOf("首页", "短剧", "短视频", "我的"), nav.menu.children.map { it.title.toString() }.toList())
        val home = main.shown() as WebViewFragment
        assertEquals("https://portal.example/app/index.html", home.requireArguments().getString("arg_url"))
        main.selectTab(1)
        assertTrue(main.shown() is DramaFragmentProvider.DramaHomeFragment)
        main.selectTab(2)
        assertTrue(main.shown() is VideoFragmentProvider.VideoHomeFragment)
        // Switches through the navigation view instead of selectTab, and this path must also show
        // the matching fragment.
        nav.selectedItemId = R.id.tab_profile
        assertTrue(main.shown() is ProfileFragment)
        main.selectTab(0)
        // Fragment equality is identity, so returning to tab 0 must reuse the home fragment rather
        // than create a new one.
        assertEquals(home, main.shown())
    }

    @Test
    fun youthModeBlocksDramaAndVideo() {
        // Youth mode is switched on in settings before the activity is built, so the tabs are
        // blocked from the first selection.
        SettingsStore.getInstance().putBoolean("youth_mode_enabled", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.selectTab(2)
        val video = main.shown() as YouthModeBlockedFragment
        assertEquals("为了保护未成年人身心健康\n短视频内容暂不可用", video.requireView().findViewById<TextView>(R.id.tv_message).text)
        main.selectTab(1)
        val drama = main.shown() as YouthModeBlockedFragment
        assertEquals("为了保护未成年人身心健康\n短剧内容暂不可用", drama.requireView().findViewById<TextView>(R.id.tv_message).text)
        drama.requireView().findViewById<TextView>(R.id.btn_youth_mode_setting).performClick()
        // The click starts YouthModeActivity; Robolectric records started intents, and the next
        // one's component names that activity.
        assertEquals(YouthModeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
