package cn.ralreza.ad.video

/**
 * Sent to the crash manager when the start callback reports failure. The SDK message is added only
 * if it is not blank.
 */
class VideoSdkStartException(message: String, cause: Throwable? = null) : Exception(message, cause)
