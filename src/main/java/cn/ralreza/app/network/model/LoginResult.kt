package cn.ralreza.app.network.model

import com.google.gson.annotations.SerializedName

/**
 * 登录返回数据
 */
data class LoginResult(
    val id: Long,
    val userId: Long,
    val mobile: String,
    val unionid: String?,
    val headPic: String?,
    val nickname: String?,
    val endTime: Long,
    val isBind: Int,
    val isVip: Int,
    @SerializedName("is_vip")
    val isVipAlias: Int,
    val headImg: String?,
    val openid: String?,
    val outUserCode: String?,
    val isFirst: Int, // 1=首次登录
    val couponDesc: Int,
    val token: String,
    val vipState: Int,
    val adJifenAmount: AdJifenAmount?
) {
    /** 判断是否为首次登录 */
    fun isFirstLogin(): Boolean = isFirst == 1
    
    /** 判断是否为VIP用户 */
    fun isVipUser(): Boolean = isVip == 1 || isVipAlias == 1
    
    /** 获取头像URL（优先使用 headImg，其次 headPic） */
    fun getAvatarUrl(): String? = headImg?.takeIf { it.isNotEmpty() } ?: headPic
}
