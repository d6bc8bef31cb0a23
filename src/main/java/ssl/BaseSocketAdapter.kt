/*
 * Drives TLS extensions on sockets of one class through reflection, looking up each method by name
 * on sslSocketClass at every call. Every operation first checks that the socket is an instance of
 * that class. If it is not, the operation does nothing or returns null.
 */
package ssl

import okhttp3.Protocol
import okhttp3.internal.platform.Platform
import javax.net.ssl.SSLSocket

/** Adapter for sockets of [sslSocketClass], calling their session-ticket, host name and ALPN methods. */
open class BaseSocketAdapter(@JvmField val sslSocketClass: Class<in SSLSocket>) : SocketAdapter {
    override fun isSupported() = true

    override fun matchesSocket(sslSocket: SSLSocket) = sslSocketClass.isInstance(sslSocket)

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        if (!matchesSocket(sslSocket)) return null
        // The ALPN result arrives as raw bytes and is decoded as UTF-8. A null array stays null.
        return (sslSocketClass.getMethod("getAlpnSelectedProtocol").invoke(sslSocket) as ByteArray?)
            ?.toString(Charsets.UTF_8)
    }

    override fun configureProtocols(sslSocket: SSLSocket, host: String?, protocols: List<Protocol>) {
        if (!matchesSocket(sslSocket)) return
        // Session tickets are turned on before the host name and ALPN list are set. The list is
        // length-prefixed, so h2 becomes the length byte 2 followed by h and 2.
        sslSocketClass.getMethod("setUseSessionTickets", Boolean::class.javaPrimitiveType).invoke(sslSocket, true)
        // A null host skips the setHostname call entirely.
        if (host != null) sslSocketClass.getMethod("setHostname", String::class.java).invoke(sslSocket, host)
        sslSocketClass.getMethod("setAlpnProtocols", ByteArray::class.java)
            .invoke(sslSocket, Platform.concatLengthPrefixed(protocols))
    }
}
