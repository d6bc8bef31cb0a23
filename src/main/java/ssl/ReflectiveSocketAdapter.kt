/*
 * Extracts the X509TrustManager from an SSL socket factory by reflection, going through the
 * factory's sslParameters object. Factories are matched by being instances of
 * sslSocketFactoryClass, while socket matching is left to BaseSocketAdapter with sslSocketClass.
 */
package ssl

import r2.ReflectionUtils

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * 基于反射的Socket适配器。
 */
class ReflectiveSocketAdapter(
    sslSocketClass: Class<in SSLSocket>,
    @JvmField val sslSocketFactoryClass: Class<in SSLSocketFactory>,
    @JvmField val paramClass: Class<*>
) : BaseSocketAdapter(sslSocketClass) {

    companion object {
        const val DEFAULT_PRIORITY = 0
    }

    /**
     * The !! throws when sslParameters cannot be read. The x509TrustManager field is tried first,
     * and the trustManager field is read only when that lookup yields null, whose result is then
     * returned as it is.
     */
    override fun getTrustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager? {
        // 从 "sslParameters" 字段获取
        val sslParams = ReflectionUtils.readField(sslSocketFactory, paramClass, "sslParameters")!!
        
        // 尝试 "x509TrustManager" 字段
        val trustManager = ReflectionUtils.readField<X509TrustManager>(sslParams, X509TrustManager::class.java, "x509TrustManager")
        if (trustManager != null) {
            return trustManager
        }

        // 降级尝试 "trustManager" 字段
        return ReflectionUtils.readField(sslParams, X509TrustManager::class.java, "trustManager")
    }

    override fun matchesSocketFactory(sslSocketFactory: SSLSocketFactory): Boolean {
        return sslSocketFactoryClass.isInstance(sslSocketFactory)
    }
}
