/*
 * Checks YouthModeActivity. Its toggle writes youth_mode_enabled to SettingsStore, restyles
 * itself, and decides which fragment a MainActivity built afterwards shows on tab 1. Its password
 * dialog stores an entry only when it is four digits. dramaTab() builds a new MainActivity on each
 * call, so it reads the current flag, and edit() searches a view tree depth first for the first
 * EditText.
 */
package cn.ralreza.app.ui.youthmode

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import cn.ralreza.app.MainActivity
import cn.ralreza.app.R
import cn.ralreza.app.ui.drama.DramaFragmentProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import settings.SettingsStore

@RunWith(RobolectricTestRunner::class)
class YouthModeTest {
    private fun dramaTab() = Robolectric.buildActivity(MainActivity::class.java).setup().get().run {
        selectTab(1)
        // single {} fails unless exactly one of the manager's fragments is visible after selecting
        // tab 1.
        supportFragmentManager.fragments.single { it.isVisible }
    }

    /**
     * Returns the view itself if it is an EditText, otherwise the first match found among its
     * children in order, otherwise null.
     */
    private fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull(::edit)

    @Test
    fun toggleStoresFlagRestylesButtonAndChangesMainNextTime() {
        val screen = Robolectric.buildActivity(YouthModeActivity::class.java).setup().get()
        val toggle = screen.findViewById<Button>(R.id.btn_toggle_youth_mode)
        val store = SettingsStore.getInstance()
        assertEquals("开启青少年模式", toggle.text)

        toggle.performClick()
        assertTrue(store.getBoolean("youth_mode_enabled"))
        assertEquals("关闭青少年模式", toggle.text)
        // The on and off states use different text colours and different ColorDrawable
        // backgrounds. The cast fails if the background is anything other than a ColorDrawable.
        assertEquals(0xFFC1C1C1.toInt(), toggle.currentTextColor)
        assertEquals(0xFFEEEEEE.toInt(), (toggle.background as ColorDrawable).color)
        // A MainActivity built after the toggle shows YouthModeBlockedFragment on tab 1; after
        // toggling back, it shows the drama home again.
        assertTrue(dramaTab() is YouthModeBlockedFragment)

        toggle.performClick()
        assertEquals(false, store.getBoolean("youth_mode_enabled"))
        assertEquals("开启青少年模式", toggle.text)
        assertEquals(0xFFFFFFFF.toInt(), toggle.currentTextColor)
        assertEquals(0xFFF89E71.toInt(), (toggle.background as ColorDrawable).color)
        assertTrue(dramaTab() is DramaFragmentProvider.DramaHomeFragment)
    }

    @Test
    fun setPasswordKeepsOnlyFourDigits() {
        val screen = Robolectric.buildActivity(YouthModeActivity::class.java).setup().get()
        // enter() taps set password, types into the first EditText of the latest AlertDialog and
        // presses the positive button. It then idles, so the toast and the store write are done
        // before anything is asserted.
        fun enter(password: String) {
            screen.findViewById<Button>(R.id.btn_set_password).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            edit(dialog.window!!.decorView)!!.setText(password)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // "12" is rejected with a toast and the stored password still reads back as an empty
        // string; "1234" is stored as entered.
        enter("12")
        assertEquals("请输入4位数字密码", ShadowToast.getTextOfLatestToast())
        assertEquals("", SettingsStore.getInstance().getString("youth_mode_password"))
        enter("1234")
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast())
        assertEquals("1234", SettingsStore.getInstance().getString("youth_mode_password"))
    }
}
