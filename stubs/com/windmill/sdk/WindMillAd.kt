// Stand-in for the ToBid WindMill SDK (not available here): init, and the main-looper answers of its ads.
package com.windmill.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

object WindMillAd {
    /** A test sets this to make the next init or ad load fail. */
    @JvmField var failNextLoad = false
    /** A test sets this to make the next splash that loads fail to present. */
    @JvmField var failNextPresent = false

    interface InitCallback {
        fun onSuccess()
        fun onFailed(error: WindMillError)
    }

    fun init(context: Context, appId: String, oaid: String, callback: InitCallback) =
        answer(callback::onSuccess, callback::onFailed)

    internal fun answer(ok: () -> Unit, fail: (WindMillError) -> Unit) {
        val failed = failNextLoad
        failNextLoad = false
        post(0) { if (failed) fail(WindMillError(-1, "load failed (stand-in)")) else ok() }
    }

    internal fun post(delayMs: Long, r: () -> Unit) = Handler(Looper.getMainLooper()).postDelayed(r, delayMs)
}
