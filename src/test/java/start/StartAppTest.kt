package start

import android.os.Looper
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import cn.ralreza.app.MainActivity
import cn.ralreza.app.R
import cn.ralreza.app.ui.privacy.PrivacyAgreementDialog
import cn.ralreza.app.ui.splash.SplashActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.waitFor
import java.time.Duration

/** The start: the launcher activity on a fresh install, printing what the screen shows; then Agree leads to the main screen. */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {
    @Test
    fun launcherShowsPrivacyDialog() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { splash.supportFragmentManager.fragments.any { it is PrivacyAgreementDialog } }
        val dialog = splash.supportFragmentManager.fragments.first { it is PrivacyAgreementDialog } as DialogFragment
        val texts = ArrayList<String>()
        fun collect(v: android.view.View) {
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(dialog.requireDialog().window!!.decorView)
        println("== ${splash.javaClass.simpleName} shows ${dialog.javaClass.simpleName}:")
        texts.forEach { println(it) }
        assertTrue(dialog.requireDialog().isShowing)
        // Agree: consent stored, SDKs started, splash (ad or 2 s) then the main screen.
        dialog.requireDialog().findViewById<android.view.View>(R.id.btn_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next?.component?.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_nav).menu.children.map { it.title }
        println("== 同意 -> ${main.javaClass.simpleName}, tabs: ${tabs.joinToString(" | ")}")
    }
}
