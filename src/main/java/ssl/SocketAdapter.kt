/*
 * Declares TLS adapters for one socket class, plus factories that match a socket and create its
 * adapter. The socket-factory methods default to false and null, so an adapter that only handles
 * sockets need not implement them.
 */
package ssl

import okhttp3.Protocol
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/** TLS extensions (ALPN, host name) for one kind of SSL socket. */
interface SocketAdapter {
    fun isSupported(): Boolean
    fun matchesSocket(sslSocket: SSLSocket): Boolean
    fun getSelectedProtocol(sslSocket: SSLSocket): String?
    fun configureProtocols(sslSocket: SSLSocket, host: String?, protocols: List<Protocol>)
    fun matchesSocketFactory(sslSocketFactory: SSLSocketFactory): Boolean = false
    fun getTrustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager? = null
}

interface SocketAdapterFactory {
    fun matchesSocket(sslSocket: SSLSocket): Boolean
    fun createAdapter(sslSocket: SSLSocket): SocketAdapter
}
