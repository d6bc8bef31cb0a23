/*
 * Exercises UserSwitchActivity with accounts signed in through the test backend. The current
 * account and one other account appear as radio buttons. Picking the other one makes it current
 * and finishes with RESULT_OK. Adding an account opens phone login for a result and relists the
 * accounts when the result arrives. The backend is reset before each test, so only the accounts
 * signed in within that test exist.
 */
package cn.ralreza.app.ui.user

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import app.qrcode2.UserManager
import cn.ralreza.app.MainActivity
import cn.ralreza.app.R
import cn.ralreza.app.ui.login.PhoneLoginActivity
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
class UserSwitchTest {
    @Before
    fun reset() = backend().reset()

    @Test
    fun picksOtherAccountAndProfileShowsIt() {
        // The later sign-in becomes the current user, and the earlier one is listed as the other
        // account.
        signIn("13800000001")
        signIn("13800000002")
        val a = Robolectric.buildActivity(UserSwitchActivity::class.java).setup().get()
        assertEquals("13800000002", a.rbCurrentUser.text)
        assertEquals(View.VISIBLE, a.rbOtherUser.visibility)
        assertEquals("13800000001", a.rbOtherUser.text)
        a.rbOtherUser.performClick()
        assertTrue(a.isFinishing)
        // Picking the other account both finishes the screen with RESULT_OK and switches
        // UserManager's current user.
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("13800000001", UserManager.getCurrentUser()!!.mobile)
        // A MainActivity built afterwards reads the switched user, so its profile tab shows the
        // picked number.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply { selectTab(3) }
        assertEquals("13800000001", main.findViewById<TextView>(R.id.tv_phone).text.toString())
    }

    @Test
    fun addAccountGoesToLoginAndBackRelists() {
        signIn("13800000001")
        val c = Robolectric.buildActivity(UserSwitchActivity::class.java).setup()
        // With a single signed-in account, the other-user button is gone.
        assertEquals(View.GONE, c.get().rbOtherUser.visibility)
        c.get().findViewById<View>(R.id.add_account_layout).performClick()
        val login = shadowOf(c.get()).nextStartedActivityForResult
        assertEquals(PhoneLoginActivity::class.java.name, login.intent.component!!.className)
        // The second sign-in happens before the result is delivered, so the relisting finds two
        // accounts.
        signIn("13800000002")
        shadowOf(c.get()).receiveResult(login.intent, Activity.RESULT_OK, null)
        // Idling runs the work posted in reaction to the result before the radio button is read.
        shadowOf(Looper.getMainLooper()).idle()
        val other = c.get().findViewById<RadioButton>(R.id.radio_other_user)
        assertEquals(View.VISIBLE, other.visibility)
        assertEquals("13800000001", other.text)
    }
}
