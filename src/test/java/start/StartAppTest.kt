package start

import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.ralreza.app.ui.privacy.PrivacyAgreementDialog
import cn.ralreza.app.ui.splash.SplashActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.waitFor

/** The start: the launcher activity on a fresh install, printing what the screen shows. */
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
    }
}
