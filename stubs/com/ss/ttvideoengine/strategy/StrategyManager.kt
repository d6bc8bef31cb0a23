// Stand-in for TTVideoEngine internals (not available here): the callbacks the app's bridge forwards; no video plays through them here.
package com.ss.ttvideoengine.strategy

class StrategyManager {
    companion object {
        @JvmStatic fun e(manager: StrategyManager, code: Int, message: String?) {}
    }
}
