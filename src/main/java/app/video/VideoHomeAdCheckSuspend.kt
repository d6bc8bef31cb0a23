/*
 * After a 300 ms wait, starts VideoManager with a mode-0 VideoHomeLoadCallback if it has not
 * started successfully, and otherwise refreshes the fragment. Either step runs on the main thread
 * in the fragment's lifecycleScope.
 */
package app.video

import androidx.lifecycle.lifecycleScope
import cn.ralreza.ad.video.VideoManager
import cn.ralreza.app.ui.video.VideoFragmentProvider.VideoHomeFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun VideoHomeFragment.checkVideoHomeAd() {
    delay(300L)
    if (!VideoManager.isStartSuccess()) {
        // launch starts a separate coroutine, so this function returns without waiting for start
        // or refresh to finish.
        lifecycleScope.launch(Dispatchers.Main) {
            VideoManager.start(VideoHomeLoadCallback(this@checkVideoHomeAd, 0))
        }
    } else {
        lifecycleScope.launch(Dispatchers.Main) {
            refresh()
        }
    }
}
