package cn.ralreza.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * 广告配置数据模型
 *
 * 对应接口返回的广告位配置项
 *
 * @property id 广告配置ID
 * @property adId 广告位ID
 * @property adType 广告类型
 *   - "1": 开屏广告（splash）
 *   - "2": 激励视频广告（rewarded）
 *   - "3": 短剧激励视频广告（drama_rewarded）
 *   - "4": GroMore 插槽 B（gromore_slot_b）
 *   - "5": ToBid 插槽 C（tobid_slot_c）
 */
data class AdConfigItem(
    @SerializedName("id")
    val id: Int,

    @SerializedName("adId")
    val adId: String,

    @SerializedName("adType")
    val adType: String
) {
    companion object {
        /** 开屏广告类型 */
        const val TYPE_SPLASH = "1"

        /** 激励视频广告类型 */
        const val TYPE_REWARDED = "2"

        /** 短剧激励视频广告类型 */
        const val TYPE_DRAMA_REWARDED = "3"

        /** GroMore 插槽 B 广告类型 */
        const val TYPE_GROMORE_SLOT_B = "4"

        /** ToBid 插槽 C 广告类型 */
        const val TYPE_TOBID_SLOT_C = "5"
    }

    /** 判断是否为开屏广告 */
    fun isSplashAd(): Boolean = adType == TYPE_SPLASH

    /** 判断是否为激励视频广告 */
    fun isRewardedAd(): Boolean = adType == TYPE_REWARDED

    /** 判断是否为短剧激励视频广告 */
    fun isDramaRewardedAd(): Boolean = adType == TYPE_DRAMA_REWARDED

    /** 判断是否为 GroMore 插槽 B 广告 */
    fun isGromoreSlotBAd(): Boolean = adType == TYPE_GROMORE_SLOT_B

    /** 判断是否为 ToBid 插槽 C 广告 */
    fun isToBidSlotCAd(): Boolean = adType == TYPE_TOBID_SLOT_C
}
