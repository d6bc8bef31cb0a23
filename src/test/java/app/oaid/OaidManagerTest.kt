/*
 * Exercises OaidManager's consent-driven start. With consent, it takes a certificate PEM from the
 * stored copy while that copy is unexpired, or else from the backend, then starts the SDK and
 * stores the OAID in PrefsHolder.store. Later requests send that OAID as a header. Each test
 * simulates new launches by clearing the manager's private static flags and memory cache through
 * reflection and by resetting the backend. Before asserting, the test waits until the manager's
 * own coroutine scope has no running children.
 */
package app.oaid

import app.data.CompositeHandler
import app.qrcode2.PrefsHolder
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.backend
import testsupport.waitFor

@RunWith(RobolectricTestRunner::class)
class OaidManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = PrefsHolder.store
    /**
     * This is a getter, so each use reads the PEM the backend holds at that moment.
     */
    private val pem get() = backend().data["pem"].asString
    /**
     * Counts the backend's requests to the PEM path, giving zero when the path was never hit.
     */
    private val pemHits get() = backend().hits["app/pem/getPem.json"] ?: 0

    /**
     * Reads a private static field of OaidManager by reflection; get(null) works because the field
     * is static.
     */
    private fun field(name: String) = OaidManager::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null)

    /** A new process: the manager's once-per-launch flags and memory cache start over. */
    @Before
    fun relaunch() {
        // With both flags cleared, initOaid does its work again as on a fresh launch; without
        // this, a second consent() in the same test would stay idle.
        listOf("initStarted", "certReady").forEach { (field(it) as AtomicBoolean).set(false) }
        OaidManager.cachedOaid.set("")
        backend().reset()
    }

    /** Consent given at this launch; waits until the manager's background start has ended. */
    private fun consent() {
        OaidManager.initOaid(app, true)
        // Polls until the scope's job has no children left, meaning the background start has ended
        // and the stored values checked next are final.
        waitFor { (field("scope") as CoroutineScope).coroutineContext.job.children.none() }
    }

    @Test
    fun consentFetchesServerCertStartsSdkAndStoresOaid() {
        // App.onCreate ran without consent: nothing asked, nothing handed out.
        assertEquals("", OaidManager.getOAID())
        assertEquals(0, pemHits)

        consent()
        val oaid = store.getString("device_oaid")
        assertTrue(oaid.isNotEmpty())
        assertEquals(oaid, OaidManager.getOAID())
        // Exactly one request, because no PEM was cached before consent.
        assertEquals(1, pemHits)
        assertEquals(pem, store.getString("oaid_cert_pem"))
        // Parses the served PEM for its notAfter date; the manager must store that time in
        // milliseconds as the cache expiry.
        val notAfter = (CertificateFactory.getInstance("X.509").generateCertificate(pem.byteInputStream()) as X509Certificate).notAfter
        assertEquals(notAfter.time, store.getLong("oaid_cert_expire_at"))

        runBlocking { CompositeHandler(2).sendVerificationCodeAsync("13800000077") }
        // The login code request sent afterwards carries the stored OAID in its oaid header.
        assertEquals(oaid, backend().headers["login/mobileGetCode.json"]!!.getFirst("oaid"))

        // Consent withdrawn: the stored OAID is hidden.
        OaidManager.initOaid(app, false)
        assertEquals("", OaidManager.getOAID())
    }

    @Test
    fun cachedExpiredFailedCertsAndStoredOaid() {
        store.putString("oaid_cert_pem", pem)
        // A PEM that stays valid for another 60 000 ms counts as fresh, so consent uses it and
        // makes no server request.
        store.putLong("oaid_cert_expire_at", System.currentTimeMillis() + 60_000)
        consent()
        assertEquals(0, pemHits)
        assertTrue(store.getString("device_oaid").isNotEmpty())

        // A stored OAID is used as is; the SDK is not started.
        relaunch()
        store.putString("device_oaid", "stored-oaid-1234")
        consent()
        assertEquals("stored-oaid-1234", OaidManager.getOAID())
        // initStarted stays false, so with a stored OAID the manager skips the SDK start.
        assertEquals(false, (field("initStarted") as AtomicBoolean).get())

        // An expired cached PEM is replaced by the server's.
        relaunch()
        store.putString("device_oaid", "")
        store.putString("oaid_cert_pem", "expired")
        // An expiry of 1 ms after the epoch is long past, so the cached PEM counts as expired and
        // is fetched again.
        store.putLong("oaid_cert_expire_at", 1)
        consent()
        assertEquals(1, pemHits)
        assertEquals(pem, store.getString("oaid_cert_pem"))
        assertTrue(store.getString("device_oaid").isNotEmpty())

        // Server failure: no SDK start, and no retry until the next launch.
        relaunch()
        store.putString("device_oaid", "")
        store.putLong("oaid_cert_expire_at", 1)
        // Makes the next PEM request answer 404, so the fetch fails.
        backend().failNext("app/pem/getPem.json", 404)
        consent()
        // A second consent in the same launch does not fetch again, and pemHits stays at 1.
        consent()
        assertEquals(1, pemHits)
        assertEquals("", store.getString("device_oaid"))
        assertEquals("", OaidManager.getOAID())
        relaunch()
        // After this relaunch the flags are clear and the backend answers normally, so an OAID is
        // obtained.
        consent()
        assertTrue(OaidManager.getOAID().isNotEmpty())
    }
}
