package cn.ralreza.app.network.model

/**
 * 用户金额及基本信息数据模型
 *
 * 包含用户积分、等级等基本信息
 *
 * @property id 主键ID
 * @property userId 用户ID
 * @property userMobile 手机号码
 * @property amountTotal 总积分
 * @property amountCurrent 当前积分
 * @property amountCost 累计消耗积分
 * @property updateTime 数据更新时间
 * @property userLevel 用户等级（1=普通用户，2=会员，3=核心会员）
 * @property address 地址
 * @property shareUserMobile 分享人手机号码
 * @property staffMobile 员工手机号码
 * @property areaName 区域名称
 * @property popUpNotification 弹窗消息
 */
data class AdJifenAmount(
    val id: Long,

    val userId: Long,

    val userMobile: String,

    val amountTotal: Int,

    val amountCurrent: Int,

    val amountCost: Int,

    val updateTime: String,

    val userLevel: Int,

    val address: String?,

    val shareUserMobile: String?,

    val staffMobile: String?,

    val areaName: String?,

    val popUpNotification: String?
) {
    /** 用户等级文本描述 */
    val levelText: String
        get() = when (userLevel) {
            1 -> "普通用户"
            2 -> "会员"
            3 -> "核心会员"
            else -> "未知等级"
        }

    /** 用户等级带"级"后缀的显示文本 */
    val levelDisplay: String
        get() = "${userLevel}级"
}
