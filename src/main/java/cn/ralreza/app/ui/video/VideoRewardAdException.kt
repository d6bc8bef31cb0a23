package cn.ralreza.app.ui.video

/** 短视频激励广告异常 */
class VideoRewardAdException(type: String, detail: String) : RuntimeException("VideoRewardAd[$type]: $detail")
