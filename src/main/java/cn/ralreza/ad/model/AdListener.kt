package cn.ralreza.ad.model

/**
 * 广告事件回调接口
 * 
 * 用于监听广告的加载、展示、点击、关闭等事件。
 * 所有方法都提供默认实现（空实现），可以只重写关心的方法。
 *
 */
interface AdListener {
    /**
     * 广告加载成功回调
     * 
     * @param adType 广告类型
     */
    fun onAdLoaded(adType: AdType) {}
    
    /**
     * 广告加载失败回调
     * 
     * @param adType 广告类型
     * @param error 错误信息
     */
    fun onAdFailedToLoad(adType: AdType, error: String) {}
    
    /**
     * 广告展示成功回调
     * 
     * @param adType 广告类型
     */
    fun onAdShown(adType: AdType) {}
    
    /**
     * 广告展示失败回调
     * 
     * @param adType 广告类型
     * @param error 错误信息
     */
    fun onAdFailedToShow(adType: AdType, error: String) {}
    
    /**
     * 广告点击回调
     * 
     * @param adType 广告类型
     */
    fun onAdClicked(adType: AdType) {}
    
    /**
     * 广告关闭回调
     * 
     * @param adType 广告类型
     */
    fun onAdClosed(adType: AdType) {}
    
    /**
     * 激励广告奖励回调
     * 
     * @param adType 广告类型
     * @param adRewardInfo 奖励信息
     */
    fun onRewardEarned(adType: AdType, adRewardInfo: AdRewardInfo) {}
}
