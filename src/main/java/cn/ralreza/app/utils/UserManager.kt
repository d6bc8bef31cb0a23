/*
 * Defines the user data used by the app: a Gson TypeToken subclass that keeps the generic
 * List<UserInfo> type at runtime for deserializing a user list, an immutable UserInfo record in
 * which only userId and mobile lack defaults, and an enum of login outcomes.
 */
package cn.ralreza.app.utils

import com.google.gson.reflect.TypeToken

class UserManager {
    /**
     * 所有用户信息类型
     */
    class AllUsersTypeToken : TypeToken<List<UserInfo>>()

    data class UserInfo(
        val userId: String,           // 用户ID
        val mobile: String,           // 手机号
        val nickname: String = "",    // 用户昵称
        val avatar: String = "",      // 头像URL
        val isVip: Boolean = false,   // 是否VIP
        val token: String = "",       // 用户Token
        val userLevel: Int = 1,       // 用户等级：1=普通用户，2=会员，3=核心会员
        val currentPoints: Int = 0,   // 当前积分
        val consumedPoints: Int = 0,  // 累计消费积分
        val storeLocation: String? = "",  // 门店位置
        val customerService: String? = ""  // 专属客服
    ) {
        /**
         * 获取用户等级显示文本
         */
        val levelDisplay: String
            get() = when (userLevel) {
                // Any level outside 1 to 3, such as 0 or 4, falls to the else branch and shows the
                // ordinary-user label.
                1 -> "普通用户"
                2 -> "会员"
                3 -> "核心会员"
                else -> "普通用户"
            }
    }

    /**
     * 登录结果枚举
     */
    enum class LoginResult {
        SUCCESS,                    // 登录成功
        USER_LIMIT_EXCEEDED,        // 用户数量超限
        USER_ALREADY_EXISTS,        // 用户已存在
        UNKNOWN_ERROR              // 未知错误
    }
}
