/*
 * A SocketAdapter that hands protocol selection and configuration to an adapter created by
 * SocketAdapterFactory. It claims only the sockets the factory matches, never a socket factory,
 * and offers no trust manager.
 */
package ssl

import okhttp3.Protocol
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * 委托模式的Socket适配器。
 *
 * @param socketAdapterFactory 实际的适配器工厂
 */
class DelegatingSocketAdapter(@JvmField val socketAdapterFactory: SocketAdapterFactory) : SocketAdapter {

    @JvmField
    var delegate: SocketAdapter? = null

    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return socketAdapterFactory.matchesSocket(sslSocket)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return getDelegate(sslSocket)?.getSelectedProtocol(sslSocket)
    }

    override fun getTrustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager? {
        // 此适配器不处理TrustManager
        return null
    }

    override fun matchesSocketFactory(sslSocketFactory: SSLSocketFactory): Boolean {
        // 不匹配SSLSocketFactory
        return false
    }

    override fun isSupported(): Boolean {
        // 委托模式始终支持，由内部适配器进行实际判断
        return true
    }

    override fun configureProtocols(sslSocket: SSLSocket, host: String?, protocols: List<Protocol>) {
        getDelegate(sslSocket)?.configureProtocols(sslSocket, host, protocols)
    }

    /**
     * 获取内部的委托实例，采用懒加载并保证线程安全。
     */
    @Synchronized
    fun getDelegate(socket: SSLSocket): SocketAdapter? {
        // Once created, the delegate is kept and reused for every later socket. A non-matching
        // socket before that gets null, which lets a later matching socket still create the
        // delegate.
        if (delegate == null && socketAdapterFactory.matchesSocket(socket)) {
            delegate = socketAdapterFactory.createAdapter(socket)
        }
        return delegate
    }
}
