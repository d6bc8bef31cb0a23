// Stand-in for TTVideoEngine internals (not available here): the callbacks the app's bridge forwards; no video plays through them here.
package com.ss.texturerender

import android.view.Surface

class VideoSurface {
    interface OnSetSurfaceListener {
        fun onSetSurface(videoSurface: VideoSurface?, surface: Surface?): Int
    }
}
