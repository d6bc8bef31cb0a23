/*
 * Draw-feed listener bound to one VideoHomeFragment. Apart from page changes, every callback only
 * writes a log line. A page change also asks the fragment's rewardEntrance to run
 * checkSessionHour.
 */
package app.video

import logging.AppLogger
import cn.ralreza.app.ui.video.VideoFragmentProvider.VideoHomeFragment
import com.bytedance.sdk.dp.IDPDrawListener

class VideoHomeDrawListener(
    private val fragment: VideoHomeFragment
) : IDPDrawListener() {

    override fun onDPPageChange(position: Int) {
        AppLogger.d("VideoHomeFragment") { "页面切换: $position" }
        // rewardEntrance is nullable, so without an entrance a page change is only logged.
        // Otherwise checkSessionHour runs on every page change.
        fragment.rewardEntrance?.checkSessionHour()
    }

    override fun onDPRequestStart(map: Map<String, Any>?) {
        AppLogger.d("VideoHomeFragment") { "请求开始" }
    }

    override fun onDPRequestSuccess(list: List<Map<String, Any>>) {
        AppLogger.d("VideoHomeFragment") { "请求成功" }
    }

    /**
     * Failures are logged at error level with code and message, but the map argument is left out.
     */
    override fun onDPRequestFail(code: Int, msg: String, map: Map<String, Any>?) {
        AppLogger.e("VideoHomeFragment") { "请求失败: code=$code, msg=$msg" }
    }

    override fun onDPClose() {
        AppLogger.d("VideoHomeFragment") { "关闭" }
    }

    override fun onDPVideoOver(map: Map<String, Any>) {
        AppLogger.d("VideoHomeFragment") { "视频结束" }
    }

    override fun onDPVideoPlay(map: Map<String, Any>) {
        AppLogger.d("VideoHomeFragment") { "视频播放" }
    }

    override fun onDPVideoCompletion(map: Map<String, Any>) {
        AppLogger.d("VideoHomeFragment") { "视频播放完成" }
    }

    override fun onDPRefreshFinish() {
        AppLogger.d("VideoHomeFragment") { "刷新完成" }
    }

}
