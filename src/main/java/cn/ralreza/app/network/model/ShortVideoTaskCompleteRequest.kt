/*
 * Reports a finished short-video ad task; only adType is required, and the other ad details
 * default to null.
 */
package cn.ralreza.app.network.model

data class ShortVideoTaskCompleteRequest(
    /**
     * 广告类型
     */
    val adType: Int,
    /**
     * 每千次广告收益
     */
    val ecpm: String? = null,
    /**
     * 平台名称
     */
    val platformName: String? = null,
    /**
     * 广告ID
     */
    val adId: String? = null,
    /**
     * 广告交易ID
     */
    val transId: String? = null
)
