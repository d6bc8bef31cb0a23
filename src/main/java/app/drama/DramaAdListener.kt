/*
 * Reacts to ad SDK callbacks for fill failures, request failures and ad shows. Each one records a
 * warning through CrashHandler. The two failure callbacks also report a DramaAdException that
 * carries the callback arguments and whether DJXSdk started successfully. Every override calls
 * super first, so the base listener's own handling still runs.
 */
package app.drama

import logging.AppLogger
import app.data.CrashHandler
import cn.ralreza.app.ui.drama.DramaAdException
import cn.ralreza.crash.CrashManager
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.interfaces.listener.IDJXAdListener

class DramaAdListener: IDJXAdListener() {
    override fun onDJXAdFillFail(map: Map<String, Any>?) {
        super.onDJXAdFillFail(map)
        AppLogger.instance.tag("DramaHomeFragment")
        CrashHandler.recordWarning()
        // Reporting is wrapped so that any Throwable from building or sending the report is
        // swallowed and never escapes into the SDK callback.
        try {
            CrashManager.reportException(
                DramaAdException(
                    "fill_fail",
                    "map=${map?.toString() ?: "null"}, sdkStarted=${DJXSdk.isStartSuccess()}, free=5, unlock=5",
                )
            )
        } catch (_: Throwable) { }
    }

    override fun onDJXAdRequestFail(code: Int, msg: String?, map: Map<String, Any>?) {
        super.onDJXAdRequestFail(code, msg, map)
        AppLogger.instance.tag("DramaHomeFragment")
        CrashHandler.recordWarning()
        try {
            // A null msg becomes an empty string and a null map becomes the text null, so the
            // detail string can always be built.
            CrashManager.reportException(
                DramaAdException(
                    "request_fail",
                    "code=$code, msg=${msg ?: ""}, map=${map?.toString() ?: "null"}, sdkStarted=${DJXSdk.isStartSuccess()}, free=5, unlock=5",
                )
            )
        } catch (_: Throwable) { }
    }

    override fun onDJXAdShow(map: Map<String, Any>?) {
        super.onDJXAdShow(map)
        AppLogger.instance.tag("DramaHomeFragment")
        CrashHandler.recordWarning()
    }
}
