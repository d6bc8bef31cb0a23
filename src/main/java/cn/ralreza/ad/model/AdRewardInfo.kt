package cn.ralreza.ad.model

/**
 * 激励广告奖励信息
 * 
 * 包含奖励的相关信息，如广告位ID、eCPM、网络名称、交易ID等。
 * 
 */
data class AdRewardInfo(
    /** 广告位ID */
    val placementId: String,
    
    /** eCPM（有效千次展示收益） */
    val ecpm: String,
    
    /** 网络名称 */
    val networkName: String,
    
    /** 交易ID */
    val transId: String
)
