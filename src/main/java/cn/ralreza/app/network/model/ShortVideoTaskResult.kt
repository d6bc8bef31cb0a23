/*
 * Short-video task result: both amounts are non-null, while remaining ad count and change amount
 * may be null.
 */
package cn.ralreza.app.network.model

data class ShortVideoTaskResult(
    /**
     * 当前金额
     */
    val amountCurrent: Int,
    /**
     * 消耗金额
     */
    val amountCost: Int,
    /**
     * 短视频广告剩余数
     */
    val shortVideoAdRemain: Int?,
    /**
     * 变动数值
     */
    val changeAmount: Int?
)
