// Stand-in for the ToBid WindMill SDK (not available here): a splash ad is a plain placeholder shown in
// its container for 3 s, then closed (or, after WindMillAd.failNextPresent, a load that fails to present).
package com.windmill.sdk.splash

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.windmill.sdk.WindMillAd
import com.windmill.sdk.models.AdInfo

class WMSplashAdRequest(val placementId: String, val userId: String, val options: Map<String, Any>)

interface IWMSplashEyeAd {
    fun destroy()
}

interface WMSplashAdListener {
    fun onSplashAdSuccessLoad(placementId: String?)
    fun onSplashAdFailToLoad(error: com.windmill.sdk.WindMillError?, placementId: String?)
    fun onSplashAdSuccessPresent(adInfo: AdInfo?)
    fun onSplashAdFailToPresent(error: com.windmill.sdk.WindMillError?, placementId: String?)
    fun onSplashAdClicked(adInfo: AdInfo?)
    fun onSplashClosed(adInfo: AdInfo?, splashEyeAd: IWMSplashEyeAd?)
}

class WMSplashAd(
    private val activity: Activity,
    private val request: WMSplashAdRequest,
    private val listener: WMSplashAdListener,
) {
    var loadFailMessages: String? = null
        private set
    private var view: TextView? = null
    private var destroyed = false

    fun loadAdAndShow(container: ViewGroup) = WindMillAd.answer({
        if (!destroyed) {
            listener.onSplashAdSuccessLoad(request.placementId)
            if (WindMillAd.failNextPresent) {
                WindMillAd.failNextPresent = false
                listener.onSplashAdFailToPresent(com.windmill.sdk.WindMillError(-1, "present failed (stand-in)"), request.placementId)
                return@answer
            }
            val info = AdInfo(request.placementId, request.options)
            view = TextView(activity).apply {
                text = "AD"
                gravity = Gravity.CENTER
                setBackgroundColor(Color.LTGRAY)
                // A click here only reports onSplashAdClicked, and the placeholder has no skip
                // control, while the SDK's splash also opens the ad's landing page and lets the
                // user skip.
                setOnClickListener { listener.onSplashAdClicked(info) }
            }
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            listener.onSplashAdSuccessPresent(info)
            WindMillAd.post(3000) { if (!destroyed) listener.onSplashClosed(info, null) }
        }
    }) {
        loadFailMessages = it.toString()
        if (!destroyed) listener.onSplashAdFailToLoad(it, request.placementId)
    }

    fun destroy() {
        destroyed = true
        view?.let { (it.parent as? ViewGroup)?.removeView(it) }
        view = null
    }
}
