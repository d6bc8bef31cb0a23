// Stand-in for TTVideoEngine internals (not available here): the callbacks the app's bridge forwards; no video plays through them here.
package com.ss.ttvideoengine.strategy.preload

interface PreloadListener {
    fun onResult(code: Int, message: String?)
}

class StrategyPreload {
    companion object {
        @JvmStatic fun a(preload: StrategyPreload, code: Int, message: String?) {}
    }
}
