package app.data

import app.qrcode2.UserManager
import cn.ralreza.app.network.model.ServerErrorException
import cn.ralreza.app.network.model.TokenExpiredException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.backend
import testsupport.signIn

@RunWith(RobolectricTestRunner::class)
class AuthCallsTest {
    @Test
    fun codeLoginLogout() = runBlocking {
        backend().reset()
        val auth = CompositeHandler(2)
        assertEquals("手机号格式不正确", auth.sendVerificationCodeAsync("12345").exceptionOrNull()?.message)
        assertTrue(auth.sendVerificationCodeAsync("13800000002").isSuccess)
        val wrong = auth.loginAsync("13800000002", "x").exceptionOrNull()
        assertTrue(wrong is ServerErrorException && wrong.message == "验证码错误")
        // signIn logs in with the code the server sent, through loginAsync and UserManager.login.
        val user = signIn("13800000002")
        assertEquals("13800000002" to "人民路门店", UserManager.getCurrentUser()?.mobile to user.storeLocation)
        assertEquals("13900000000", user.customerService)
        assertTrue(auth.logoutAsync().isSuccess)
        // The server dropped the token: the next call with it is an expired login.
        assertTrue(auth.logoutAsync().exceptionOrNull() is TokenExpiredException)
    }
}
