// Stand-in for TTVideoEngine internals (not available here): the callbacks the app's bridge forwards; no video plays through them here.
package com.ss.ttvideoengine

import android.view.Surface
import com.ss.texturerender.VideoSurface

class TTVideoEngineImpl {
    companion object {
        @JvmStatic fun g(engine: TTVideoEngineImpl, videoSurface: VideoSurface?, surface: Surface?): Int = 0
    }
}
