/*
 * Handles the OAID SDK callback. A non-blank id is written to both OaidManager.cachedOaid and
 * PrefsHolder.store under "device_oaid". A null supplier or a blank id leaves both unchanged. Any
 * exception is logged and swallowed, so the callback never throws back into the SDK.
 */
package cn.ralreza.app.manager

import logging.AppLogger
import app.qrcode2.PrefsHolder
import app.oaid.OaidManager

import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier

private const val TAG = "OAIDManager"

/**
 * 移动安全联盟 OAID 回调监听器
 */
class OaidSupplierListener : IIdentifierListener {
    override fun onSupport(supplier: IdSupplier?) {
        try {
            if (supplier == null) {
                AppLogger.w(TAG, "OAID SDK 不支持当前设备，继续使用兜底方案")
                return
            }
            val isSupported = supplier.isSupported
            val isLimited = supplier.isLimited
            val oaid = supplier.oaid
            AppLogger.i(TAG, "getOaid: $oaid, isSupported: $isSupported, isLimited: $isLimited")

            if (!oaid.isNullOrBlank()) {
                OaidManager.cachedOaid.set(oaid)
                // 写入持久化存储
                PrefsHolder.store.put("device_oaid", oaid)
            }
        } catch (e: Exception) {
            AppLogger.e(TAG, "处理 OAID 回调异常", e)
        }
    }
}
