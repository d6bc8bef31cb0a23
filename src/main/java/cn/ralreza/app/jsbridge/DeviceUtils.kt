/*
 * Reads the device IMEI through TelephonyManager and keeps it in memory, throttling repeated reads
 * for as long as the cached value stays empty.
 */
package cn.ralreza.app.jsbridge

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.telephony.TelephonyManager

object DeviceUtils {
    private const val READ_INTERVAL_MS = 10 * 60 * 1000L
    private var imei = ""
    private var lastReadAt: Long? = null

    /** The cached IMEI first; read again at most every 10 minutes; "" from Android 10 on or when unreadable. */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getSafeImei(context: Context): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return ""
        if (imei.isNotEmpty()) return imei
        val now = SystemClock.elapsedRealtime()
        // Example: a read at 0 ms that returns empty makes every call up to 600000 ms return ""
        // without touching TelephonyManager.
        lastReadAt?.let { if (now - it < READ_INTERVAL_MS) return imei }
        lastReadAt = now
        // A missing permission or any other exception yields "", which counts as not yet read.
        imei = try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId ?: ""
        } catch (e: Exception) {
            ""
        }
        return imei
    }
}
