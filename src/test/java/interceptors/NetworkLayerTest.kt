package interceptors

import app.data.CompositeHandler
import app.network.coroutine.PointsRepository
import app.network.extensions.ServiceLocator
import app.qrcode2.UserManager
import cn.ralreza.app.network.NetworkException
import cn.ralreza.app.network.model.ServerErrorException
import cn.ralreza.app.network.model.TokenExpiredException
import cn.ralreza.crash.CrashManager
import cn.ralreza.crash.CrashReportConfig
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import testsupport.backend
import testsupport.signIn

@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {
    private val amount = "thirdparty/adJifen/adTaskAmount.json"
    private val pem = "app/pem/getPem.json"

    @Test
    fun headersRetryLogoutAndBusinessErrors() = runBlocking {
        val server = backend().apply { reset() }
        val repo = PointsRepository()
        // Not signed in: no token, so the server answers an expired login.
        assertTrue(repo.getPointsAmount().exceptionOrNull() is TokenExpiredException)
        val deviceId = server.headers[amount]!!.getFirst("deviceId")
        assertNull(server.headers[amount]!!.getFirst("token"))

        val user = signIn("13800000003")
        assertTrue(repo.getPointsAmount().isSuccess)
        val h = server.headers[amount]!!
        assertEquals(listOf(user.token, user.userId, user.mobile, deviceId), listOf("token", "uid", "mobile", "deviceId").map { h.getFirst(it) })
        // Sign-in paths carry no user headers even when signed in.
        CompositeHandler(2).sendVerificationCodeAsync("13800000003")
        val code = server.headers["login/mobileGetCode.json"]!!
        assertEquals(listOf(null, null, null, deviceId), listOf("token", "uid", "mobile", "deviceId").map { code.getFirst(it) })

        // A 5xx is tried 3 times in all when the request is safe to resend (a GET); a POST is sent once.
        server.failNext(pem, 500, 2)
        assertTrue(ServiceLocator.pemService.getPem().isSuccess())
        assertEquals(3, server.hits[pem])
        server.failNext(amount, 503)
        assertTrue(repo.getPointsAmount().exceptionOrNull() is NetworkException)
        assertEquals(3, server.hits[amount])

        // A business error is logged for the report and handed back with the server's message.
        CrashManager.initializeDirectly(RuntimeEnvironment.getApplication(), CrashReportConfig.createReleaseConfig("id"))
        assertTrue(repo.exchangeCoupon(100).exceptionOrNull().let { it is ServerErrorException && it.message == "积分不足" })
        assertTrue(ShadowLog.getLogsForTag("ApiErrorLogging").any { "Code: 1004" in it.msg })
        // The report holds the code, not the request body.
        assertEquals("1004" to null, CrashReport.reports.last().userData.let { it["errorCode"] to it["api_request_body"] })

        // An HTTP 401 is not retried and logs the user out.
        server.failNext(amount, 401)
        assertTrue(repo.getPointsAmount().isFailure)
        assertEquals(4, server.hits[amount])
        assertNull(UserManager.getCurrentUser())
    }
}
