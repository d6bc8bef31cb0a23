/*
 * Drives the profile tab of MainActivity against the test backend and checks what it shows and
 * where its taps lead, first for a signed-out user and then for a signed-in one. The backend is
 * reset before each test, so a sign-in in one test never carries into the next. profile() builds a
 * fresh MainActivity through create, start and resume, then selects tab 3. The other helpers read
 * a TextView's text, fire a toolbar menu item, and return the class name of the next started
 * activity.
 */
package cn.ralreza.app.ui.profile

import android.content.ClipboardManager
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import cn.ralreza.app.MainActivity
import cn.ralreza.app.R
import cn.ralreza.app.ui.login.PhoneLoginActivity
import cn.ralreza.app.ui.points.PointsBillActivity
import cn.ralreza.app.ui.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.backend
import testsupport.signIn

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @Before
    fun reset() = backend().reset()

    private fun profile() = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply { selectTab(3) }
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.menu(id: Int) = findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
    /**
     * Robolectric records started activities instead of launching them, and nextStartedActivity
     * takes the oldest one off that record, so each call consumes one start. If nothing was
     * started, the chained access throws and the test fails.
     */
    private fun MainActivity.next() = shadowOf(this).nextStartedActivity.component!!.className

    @Test
    fun signedOutShowsLoginAndEmptyFields() {
        val a = profile()
        assertEquals("登录", a.text(R.id.btn_login))
        for (id in listOf(R.id.tv_phone, R.id.tv_level, R.id.tv_store_location, R.id.tv_current_points, R.id.tv_invitation_code)) {
            assertEquals("", a.text(id))
        }
        // While signed out, the settings menu item opens phone login rather than settings.
        a.menu(R.id.action_settings)
        assertEquals(PhoneLoginActivity::class.java.name, a.next())
    }

    @Test
    fun signedInShowsUserCopiesCodeOpensBillAndSettings() {
        val u = signIn()
        val a = profile()
        assertEquals("切换", a.text(R.id.btn_login))
        assertEquals(u.mobile, a.text(R.id.tv_phone))
        assertEquals("普通用户", a.text(R.id.tv_level))
        assertEquals(u.storeLocation, a.text(R.id.tv_store_location))
        assertEquals("0", a.text(R.id.tv_current_points))
        assertEquals(u.customerService, a.text(R.id.tv_invitation_code))
        // Guards against both expected values being empty, because then the equalities above would
        // also pass against the blank fields that a signed-out profile shows.
        assertTrue(u.storeLocation!!.isNotEmpty() && u.customerService!!.isNotEmpty())

        a.findViewById<TextView>(R.id.tv_invitation_code).performClick()
        // Tapping the invitation code field puts the user's customerService value on the
        // clipboard, as the next assertion shows.
        val clip = a.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals(u.customerService, clip.getItemAt(0).text.toString())
        a.findViewById<android.view.View>(R.id.ll_btn_point).performClick()
        assertEquals(PointsBillActivity::class.java.name, a.next())
        a.menu(R.id.action_settings)
        assertEquals(SettingsActivity::class.java.name, a.next())
    }
}
