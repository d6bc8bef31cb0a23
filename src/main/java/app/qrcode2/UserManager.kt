/*
 * Manages at most two stored accounts and which of them is current. The account list is kept as
 * one JSON array under a single key, and the current account's userId under another. login,
 * removeUser and updatePoints each read the whole list, change it and write it all back through
 * saveUserList, and copy the account's fields into that account's own storage through
 * saveUserInfo. The stored current id decides who logout removes and whose points updatePoints
 * changes; removing the current account passes "current" to the first remaining one, or clears it
 * when none is left.
 */
package app.qrcode2

import app.log.AppLogger
import storage.KeyValueStore
import app.storage.MMKVManager
import cn.ralreza.app.utils.UserManager.LoginResult
import cn.ralreza.app.utils.UserManager.UserInfo
import cn.ralreza.crash.CrashManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 用户管理类 - 处理用户登录状态、用户列表管理等
 * 最多支持添加2个账号
 */
object UserManager {
    val storage: KeyValueStore = MMKVManager.getDefault()
    val gson = Gson()

    // Key constants
    private const val KEY_USER_LIST = "user_list"
    private const val KEY_CURRENT_USER_ID = "current_user_id"

    /**
     * 检查是否可以添加新用户（最多2个）
     */
    fun canAddUser(): Boolean {
        // This counts the parsed list, so a stored list that fails to parse counts as zero users.
        return getAllUsers().size < 2
    }

    /**
     * 获取用户列表
     */
    fun getAllUsers(): List<UserInfo> {
        val jsonStr = storage.get(KEY_USER_LIST)
        // An empty stored string means no list was saved yet. A parse failure is logged and also
        // gives an empty list, so callers never see an exception from here.
        if (jsonStr.isEmpty()) return emptyList()

        return try {
            // The anonymous TypeToken subclass keeps the List<UserInfo> element type, which Gson
            // needs to build UserInfo objects rather than generic maps.
            val type = object : TypeToken<List<UserInfo>>() {}.type
            gson.fromJson(jsonStr, type) ?: emptyList()
        } catch (e: Exception) {
            AppLogger.handler.setLogTag("UserManager")
            AppLogger.handler.logError("Failed to parse user list")
            emptyList()
        }
    }

    /**
     * 获取当前用户
     */
    fun getCurrentUser(): UserInfo? {
        val currentId = storage.get(KEY_CURRENT_USER_ID)
        // Returns null both when no id is stored and when the stored id matches no listed account.
        if (currentId.isEmpty()) return null

        return getAllUsers().find { it.userId == currentId }
    }

    /**
     * 获取登录结果的描述
     */
    fun getLoginResultMessage(result: LoginResult): String {
        // Used as an expression without an else branch, this when must cover every LoginResult
        // case to compile.
        return when (result) {
            LoginResult.SUCCESS -> "登录成功"
            LoginResult.USER_LIMIT_EXCEEDED -> "最多只能添加2个账号"
            LoginResult.USER_ALREADY_EXISTS -> "该账号已存在，无法重复添加"
            LoginResult.UNKNOWN_ERROR -> "登录失败，请重试"
        }
    }

    /**
     * 判断是否已登录
     */
    fun isLoggedIn(): Boolean {
        // This only checks that a non-empty current id is stored; unlike getCurrentUser, it does
        // not look that id up in the list.
        return storage.get(KEY_CURRENT_USER_ID).isNotEmpty()
    }

    /**
     * 用户登录（添加新用户或更新当前用户）
     * - 用户已存在且为当前用户：更新该用户信息
     * - 用户已存在但不是当前用户：返回失败
     * - 用户不存在 且 用户数 < 2：添加新用户并切换
     * - 用户不存在 且 用户数 >= 2：返回失败
     */
    fun login(
        userId: String,
        mobile: String,
        nickname: String,
        avatar: String,
        isVip: Boolean,
        token: String,
        userLevel: Int,
        currentPoints: Int,
        consumedPoints: Int,
        storeLocation: String,
        customerService: String
    ): LoginResult {
        val userInfo = UserInfo(
            userId = userId,
            mobile = mobile,
            nickname = nickname,
            avatar = avatar,
            isVip = isVip,
            token = token,
            userLevel = userLevel,
            currentPoints = currentPoints,
            consumedPoints = consumedPoints,
            storeLocation = storeLocation,
            customerService = customerService
        )

        // 查找用户是否已存在
        val userList = getAllUsers().toMutableList()
        // An existing account is matched by mobile, while the branch below compares its userId
        // with the current id, so the same mobile counts as a re-login only when that entry is the
        // current account.
        val existingUserIndex = userList.indexOfFirst { it.mobile == mobile }

        if (existingUserIndex >= 0) {
            // 用户已存在
            val existingUser = userList[existingUserIndex]
            val currentUserId = storage.get(KEY_CURRENT_USER_ID)

            // On re-login the entry is replaced in place, keeping its list position, and its
            // per-user storage is rewritten; the current id is left as it is.
            if (existingUser.userId == currentUserId) {
                // 当前用户重新登录，包含更新信息
                userList[existingUserIndex] = userInfo
                saveUserList(userList)
                saveUserInfo(userInfo)
                // 更新 CrashManager 用户信息
                CrashManager.setUserId(mobile)
                AppLogger.handler.setLogTag("UserManager")
                AppLogger.handler.logInfo("Current user info updated: $mobile")
                return LoginResult.SUCCESS
            } else {
                // 该手机号的账号已存在且不是当前用户
                AppLogger.handler.setLogTag("UserManager")
                AppLogger.handler.logVerbose("User already exists: $mobile")
                return LoginResult.USER_ALREADY_EXISTS
            }
        }

        // 新用户，检查是否超出限制
        if (userList.size >= 2) {
            AppLogger.handler.setLogTag("UserManager")
            AppLogger.handler.logVerbose("User limit exceeded, cannot add more users")
            return LoginResult.USER_LIMIT_EXCEEDED
        }

        // 添加新用户
        userList.add(userInfo)
        // A newly added account always becomes current, replacing any previous current id.
        saveUserList(userList)

        // 保存当前用户ID
        storage.put(KEY_CURRENT_USER_ID, userId)

        // 保存当前用户的基本信息
        saveUserInfo(userInfo)

        // 更新 CrashManager 用户信息
        CrashManager.setUserId(mobile)

        AppLogger.handler.setLogTag("UserManager")
        AppLogger.handler.logInfo("User logged in: $mobile")
        return LoginResult.SUCCESS
    }

    /**
     * 用户登出
     */
    fun logout() {
        // Logout delegates to removeUser, so it deletes the account from the list and clears its
        // per-user data, not just the session.
        val currentUser = getCurrentUser()
        if (currentUser == null) {
            AppLogger.handler.setLogTag("UserManager")
            AppLogger.handler.logVerbose("No current user to logout")
            return
        }

        // 使用通用的删除用户方法
        removeUser(currentUser.userId)
    }

    /**
     * 删除用户
     * @param userId 要删除的用户ID
     */
    fun removeUser(userId: String) {
        // 从用户列表中移除
        val userList = getAllUsers().toMutableList()
        // An unknown id is only logged; the list, storage and current id stay unchanged.
        val user = userList.find { it.userId == userId }

        if (user == null) {
            AppLogger.handler.setLogTag("UserManager")
            AppLogger.handler.logVerbose("User not found: $userId")
            return
        }

        // 判断是否是当前用户
        val currentUserId = storage.get(KEY_CURRENT_USER_ID)
        val isCurrentUser = currentUserId == userId

        // This removes every entry with this id, so duplicate entries go together.
        userList.removeAll { it.userId == userId }
        saveUserList(userList)

        // 清空该用户的MMKV数据
        MMKVManager.clearUserData(userId)

        AppLogger.handler.setLogTag("UserManager")
        AppLogger.handler.logInfo("User logged out: ${user.mobile}, isCurrentUser: $isCurrentUser")

        // 如果删除的是当前用户，切换到另一个用户
        if (isCurrentUser) {
            // Example: with list [A, B] and A current, removing A makes B current. With no account
            // left, the current id is stored as an empty string, which isLoggedIn reads as logged
            // out.
            val remainingUsers = userList.filter { it.userId != userId }
            if (remainingUsers.isNotEmpty()) {
                val newCurrentUser = remainingUsers.first()
                storage.put(KEY_CURRENT_USER_ID, newCurrentUser.userId)
                // 更新 CrashManager 用户信息
                CrashManager.setUserId(newCurrentUser.mobile)
                AppLogger.handler.setLogTag("UserManager")
                AppLogger.handler.logInfo("Switched to user: ${newCurrentUser.mobile}")
            } else {
                // 没有剩余用户，清除当前用户
                storage.put(KEY_CURRENT_USER_ID, "")
                AppLogger.handler.setLogTag("UserManager")
                AppLogger.handler.logInfo("No other users available")
            }
        }
    }

    /**
     * 保存用户列表
     */
    fun saveUserList(userList: List<UserInfo>) {
        // This overwrites the stored list as a whole, so callers must pass the complete list, not
        // just the changed entries.
        val jsonStr = gson.toJson(userList)
        storage.put(KEY_USER_LIST, jsonStr)
    }

    /**
     * 保存用户信息到MMKV
     */
    fun saveUserInfo(user: UserInfo) {
        // Each field is written under a fixed key in the account's own storage, apart from the
        // shared list. Store location and customer service fall back to empty strings when null.
        val userStorage = MMKVManager.forUser(user.userId)
        userStorage.put("token", user.token)
        userStorage.put("user_id", user.userId)
        userStorage.put("mobile", user.mobile)
        userStorage.put("nickname", user.nickname)
        userStorage.put("avatar", user.avatar)
        userStorage.putBoolean("is_vip", user.isVip)
        userStorage.putInt("user_level", user.userLevel)
        userStorage.putInt("current_points", user.currentPoints)
        userStorage.putInt("consumed_points", user.consumedPoints)
        userStorage.put("store_location", user.storeLocation ?: "")
        userStorage.put("customer_service", user.customerService ?: "")
    }

    /**
     * 更新积分
     */
    fun updatePoints(currentPoints: Int, consumedPoints: Int?): Boolean {
        // Without a current user, nothing is written and false is returned.
        val currentUser = getCurrentUser() ?: run {
            AppLogger.handler.setLogTag("UserManager")
            AppLogger.handler.logVerbose("No current user to update points")
            return false
        }
        // A null consumedPoints keeps the stored value; for example, (120, null) on a user with 30
        // consumed stores 120 current and 30 consumed.
        val updatedUser = currentUser.copy(
            currentPoints = currentPoints,
            consumedPoints = consumedPoints ?: currentUser.consumedPoints
        )

        val userList = getAllUsers().toMutableList()
        val index = userList.indexOfFirst { it.userId == currentUser.userId }
        // Returns false without writing if the current user's id is no longer found when the list
        // is read again.
        if (index >= 0) {
            userList[index] = updatedUser
            saveUserList(userList)
            saveUserInfo(updatedUser)
            AppLogger.handler.setLogTag("UserManager")
            AppLogger.handler.logInfo("Updated user points: ${currentUser.mobile} -> $currentPoints")
            return true
        }
        return false
    }
}
