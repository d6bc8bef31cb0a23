package cn.ralreza.ad.model

/**
 * 广告类型枚举
 * 
 * 定义支持的广告类型：横幅、插屏、激励视频、原生、开屏。
 * 
 */
enum class AdType {
    /** 横幅广告 */
    BANNER,
    /** 插屏广告 */
    INTERSTITIAL,
    /** 激励视频广告 */
    REWARDED,
    /** 原生广告 */
    NATIVE,
    /** 开屏广告 */
    SPLASH
}
