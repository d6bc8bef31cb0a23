/*
 * Ad listener for the video home feed that only logs request failures, fill failures and ad shows
 * under the VideoHomeFragment tag, calling each superclass method first.
 */
package app.video

import logging.AppLogger
import com.bytedance.sdk.dp.IDPAdListener

class VideoHomeAdListener : IDPAdListener() {
    override fun onDPAdRequestFail(code: Int, msg: String?, map: Map<String, Any>?) {
        super.onDPAdRequestFail(code, msg, map)
        AppLogger.i("VideoHomeFragment") { "广告请求失败: code=$code, msg=$msg, map: $map" }
    }

    override fun onDPAdFillFail(map: Map<String, Any>?) {
        super.onDPAdFillFail(map)
        AppLogger.i("VideoHomeFragment") { "广告填充失败: $map" }
    }

    override fun onDPAdShow(map: Map<String, Any>?) {
        super.onDPAdShow(map)
        AppLogger.i("VideoHomeFragment") { "广告展示: $map" }
    }
}
