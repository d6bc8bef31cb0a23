/*
 * Robolectric tests for PhoneLoginActivity against the testsupport backend. They check when the
 * get-code button is enabled, the 60-second countdown, and wrong and right codes. They also cover
 * the account rules: the current number, a number already saved, and a third number beyond the
 * two-account limit.
 */
package cn.ralreza.app.ui.login

import android.app.Activity
import android.os.Looper
import android.view.View
import app.data.CompositeHandler
import app.qrcode2.UserManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.backend
import testsupport.signIn
import testsupport.waitFor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhoneLoginTest {
    @Before
    fun reset() = backend().reset()

    private fun open() = Robolectric.buildActivity(PhoneLoginActivity::class.java).setup().get()

    @Test
    fun getsCodeCountsDownAndSignsIn() {
        val a = open()
        val b = a.binding
        // A 7-digit number keeps the get-code button disabled; an 11-digit one enables it.
        b.etPhone.setText("1380000")
        assertFalse(b.tvGetCode.isEnabled)
        b.etPhone.setText("13800000001")
        assertTrue(b.tvGetCode.isEnabled)
        b.tvGetCode.performClick()
        waitFor { b.tvCountdown.visibility == View.VISIBLE }
        val code = backend().codeFor("13800000001")!!
        assertFalse(b.tvGetCode.isEnabled)
        // After 61 seconds of main-looper time the countdown has ended and the button works again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(View.VISIBLE, b.tvGetCode.visibility)
        assertTrue(b.tvGetCode.isEnabled)

        // Picks whichever of 0000 and 1111 differs from the real code, so the login is sure to be
        // refused.
        b.etCode.setText(if (code == "0000") "1111" else "0000")
        b.tvLogin.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(UserManager.isLoggedIn())

        b.etCode.setText(code)
        b.tvLogin.performClick()
        // A correct code finishes the screen with RESULT_OK and makes that number the current
        // user.
        waitFor { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("13800000001", UserManager.getCurrentUser()!!.mobile)
    }

    @Test
    fun accountRulesRefuseKnownAndThirdNumbers() {
        signIn("13800000001")
        signIn("13800000002")
        val a = open()
        // validatePhone returns a pair whose second value is the message. The current number and
        // an already saved number get different messages.
        assertEquals("当前已是该账号", a.validatePhone("13800000002").second)
        assertEquals("该账号已存在", a.validatePhone("13800000001").second)
        a.binding.etPhone.setText("13800000003")
        // With two accounts saved, a third number keeps the button disabled, and clicking it shows
        // the account-limit toast.
        assertFalse(a.binding.tvGetCode.isEnabled)
        a.binding.tvGetCode.performClick()
        assertEquals("账号数量已达上限", ShadowToast.getTextOfLatestToast())

        // A code had earlier for a third number still cannot add it.
        runBlocking { CompositeHandler(2).sendVerificationCodeAsync("13800000003") }
        a.binding.etCode.setText(backend().codeFor("13800000003"))
        a.binding.tvLogin.performClick()
        // Login with a valid code is still refused with the two-account message. The screen stays
        // open and two users remain.
        waitFor { ShadowToast.getTextOfLatestToast() == "最多只能添加2个账号" }
        assertFalse(a.isFinishing)
        assertEquals(2, UserManager.getAllUsers().size)
    }
}
