/*
 * Checks how safeApiCall and safeApiCallUnit turn a response block into a Result. Code "0" with a
 * result succeeds; 401 becomes TokenExpiredException with a fixed message; other codes become
 * ServerErrorException carrying the server message, or a fallback that names the code. Thrown
 * network errors become NetworkException with one message per kind. For safeApiCall, a "0" without
 * a result is itself a failure. A second test checks that both functions let cancellation of the
 * calling coroutine pass through.
 */
package app.network.extensions

import cn.ralreza.app.network.NetworkException
import cn.ralreza.app.network.model.BaseResponse
import cn.ralreza.app.network.model.ServerErrorException
import cn.ralreza.app.network.model.TokenExpiredException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SafeApiCallTest {
    /**
     * Renders a Result as one comparable string, either the failure's simple class name and
     * message or "ok" with the value, so each case needs a single assertEquals.
     */
    private fun outcome(r: Result<*>) = r.exceptionOrNull()?.let { "${it.javaClass.simpleName}: ${it.message}" } ?: "ok ${r.getOrNull()}"

    /**
     * Builds a response with an empty message and a null result unless given, which is what most
     * failure cases need.
     */
    private fun r(code: String, msg: String = "", result: String? = null) = BaseResponse(code, msg, result)

    @Test
    fun mapsEachKindOfAnswer() = runBlocking {
        val cases = listOf<Pair<() -> BaseResponse<String>, String>>(
            { r("0", "", "x") } to "ok x",
            { r("401", "expired") } to "TokenExpiredException: Token已过期，请重新登录",
            { r("1004", "积分不足") } to "ServerErrorException: 积分不足",
            { r("500") } to "ServerErrorException: 请求失败(500)",
            { throw UnknownHostException("h") } to "NetworkException: 网络连接失败，请检查网络设置",
            { throw ConnectException("c") } to "NetworkException: 服务器连接失败，请稍后重试",
            { throw SocketTimeoutException("t") } to "NetworkException: 请求超时，请稍后重试",
            { throw IllegalStateException("bad") } to "NetworkException: 请求失败：bad",
            { r("0") } to "NetworkException: 请求失败：Success response with null result"
        )
        // Each case is a lambda, so its exception is thrown inside the safeApiCall block, where it
        // is mapped, and not while the list is being built.
        cases.forEach { (call, expected) -> assertEquals(expected, outcome(safeApiCall { call() })) }
        // The unit form accepts a success without a result, and maps failures alike.
        assertEquals("ok kotlin.Unit", outcome(safeApiCallUnit { r("0") }))
        assertEquals("ServerErrorException: 积分不足", outcome(safeApiCallUnit { r("1004", "积分不足") }))
    }

    @Test
    fun cancellingTheCallerStopsIt() = runBlocking {
        // Each block suspends until it is cancelled, so cancellation is the only way for it to
        // end.
        val calls = listOf<suspend () -> Result<*>>({ safeApiCall<String> { awaitCancellation() } }, { safeApiCallUnit<String> { awaitCancellation() } })
        calls.forEach { call ->
            var carriedOn = false
            // carriedOn is set only if the call returns normally; turning the
            // CancellationException into a failed Result would let this line run.
            val caller = launch { call(); carriedOn = true }
            // Lets the launched coroutine start and reach its suspension before it is cancelled.
            yield()
            caller.cancelAndJoin()
            assertFalse(carriedOn)
        }
    }
}
