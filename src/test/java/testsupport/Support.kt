package testsupport

import android.os.Looper
import app.data.CompositeHandler
import app.oaid.SdkInitManager
import app.qrcode2.UserManager
import cn.ralreza.ad.AdManager
import cn.ralreza.ad.drama.DramaManager
import cn.ralreza.ad.video.VideoManager
import cn.ralreza.app.utils.UserManager.UserInfo
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiServer

/** The backend stand-in, started once; the app's base URL points at it. */
fun backend(): ApiServer = ApiServer.shared()

/** Idles the main looper until [cond] holds (network answers arrive on other threads). */
fun waitFor(timeoutMs: Long = 10_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(10)
    }
}

/** Signs [mobile] in against the backend through the app's own auth calls and UserManager. */
fun signIn(mobile: String = "13800000001"): UserInfo = runBlocking {
    val auth = CompositeHandler(2)
    auth.sendVerificationCodeAsync(mobile).getOrThrow()
    val r = auth.loginAsync(mobile, backend().codeFor(mobile)!!).getOrThrow()
    val j = r.adJifenAmount
    UserManager.login(
        r.userId.toString(), r.mobile, r.nickname ?: "", "", r.isVipUser(), r.token,
        j?.userLevel ?: 1, j?.amountCurrent ?: 0, j?.amountCost ?: 0, j?.address ?: "", j?.staffMobile ?: ""
    )
    UserManager.getCurrentUser()!!
}

/** Starts the ad and content SDKs as the app does once the privacy terms are agreed, and waits for them. */
fun startSdks() {
    SdkInitManager.initSdk(RuntimeEnvironment.getApplication(), null)
    waitFor { AdManager.isInitialized() && DramaManager.isStartSuccess() && VideoManager.isStartSuccess() }
}
