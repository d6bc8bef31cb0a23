// Stand-in for the MSA OAID SDK (not available here): a certificate is accepted when it parses as
// X.509 and is in date; the SDK then answers with an OAID derived from this device's Android id.
package com.bun.miitmdid.core

import android.content.Context
import android.provider.Settings
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.UUID

object MdidSdkHelper {
    @Volatile private var certOk = false

    @JvmStatic
    fun InitCert(context: Context, pem: String): Boolean {
        certOk = try {
            (CertificateFactory.getInstance("X.509").generateCertificate(pem.byteInputStream()) as X509Certificate)
                .checkValidity()
            true
        } catch (t: Throwable) {
            false
        }
        return certOk
    }

    @JvmStatic
    fun InitSdk(context: Context, debug: Boolean, listener: IIdentifierListener) {
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val ok = certOk
        listener.onSupport(object : IdSupplier {
            override val isSupported = ok
            override val isLimited = false
            override val oaid = if (ok) UUID.nameUUIDFromBytes((context.packageName + id).toByteArray()).toString() else ""
        })
    }
}
