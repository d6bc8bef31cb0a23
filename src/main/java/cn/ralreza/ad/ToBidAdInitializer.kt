/*
 * Starts two ad SDKs side by side and records each one's progress in volatile flags that other
 * threads can poll. initialize starts GroMore first, then calls WindMill init with the provider's
 * OAID. The listener hears only WindMill's outcome, so a caller that needs GroMore status must
 * read isGromoreInitialized or gromoreInitError. Both start calls are asynchronous: each
 * initializing flag goes true before its call and falls back to false in that SDK's callback.
 */
package cn.ralreza.ad

import android.app.Application
import cn.ralreza.ad.drama.DramaManager
import cn.ralreza.ad.model.AdConfig
import cn.ralreza.ad.video.VideoManager
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.windmill.sdk.WindMillAd
import com.windmill.sdk.WindMillError

/**
 * Starts ToBid WindMill (reports to the listener) and GroMore; the drama and video SDKs start once
 * GroMore has started.
 */
object ToBidAdInitializer {

    private const val GROMORE_APP_ID = "YOUR_GROMORE_APP_ID"

    interface InitializationListener {
        fun onSuccess()
        fun onFailure(error: String)
    }

    fun interface OAIDProvider {
        fun getOAID(): String
    }

    /**
     * Only this object's callbacks write these flags (private set); volatile makes each write
     * visible to any thread that reads it.
     */
    @Volatile var isToBidInitializing = false
        private set
    @Volatile var isToBidInitialized = false
        private set
    @Volatile var isGromoreInitializing = false
        private set
    @Volatile var isGromoreInitialized = false
        private set
    @Volatile var gromoreInitError: String? = null
        private set

    fun initialize(
        application: Application,
        config: AdConfig,
        oaidProvider: OAIDProvider,
        listener: InitializationListener,
    ) {
        // GroMore is started before WindMill without waiting for it, so WindMill's callback may
        // arrive while GroMore is still initializing.
        initGromore(application, config)
        isToBidInitializing = true
        WindMillAd.init(application, config.appId, oaidProvider.getOAID(), object : WindMillAd.InitCallback {
            override fun onSuccess() {
                isToBidInitialized = true
                isToBidInitializing = false
                listener.onSuccess()
            }

            override fun onFailed(error: WindMillError) {
                isToBidInitializing = false
                listener.onFailure(error.toString())
            }
        })
    }

    private fun initGromore(application: Application, config: AdConfig) {
        isGromoreInitializing = true
        TTAdSdk.init(
            application,
            TTAdConfig.Builder().appId(GROMORE_APP_ID).useMediation(true).debug(config.debugMode)
                .supportMultiProcess(config.supportMultiProcess).build(),
        )
        TTAdSdk.start(object : TTAdSdk.Callback {
            override fun success() {
                isGromoreInitialized = true
                isGromoreInitializing = false
                DramaManager.initialize(application, config.debugMode)
                VideoManager.initialize(application, config.debugMode)
            }

            override fun fail(code: Int, msg: String?) {
                // Kept as code and message after a failure, e.g. code 4000 with a null msg gives
                // "4000: null"; a later success does not clear it.
                gromoreInitError = "$code: $msg"
                isGromoreInitializing = false
            }
        })
    }
}
