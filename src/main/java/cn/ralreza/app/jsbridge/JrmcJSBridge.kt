/*
 * Exposes native Android features to H5 pages in a WebView: each @JavascriptInterface method can
 * be called from page script and either returns a value directly (device info, app version, user
 * info as JSON) or hands work to the host Activity, which most actions require the context to be.
 * Rewarded ads work by push: showRewardVideo parses the page's JSON,
 * showRewardedVideoWithUnifiedFlow drives AdManager with a listener, and notifyH5AdStatus turns
 * each listener event except a repeated reward into a call to the page's global
 * onRewardVideoStatusUpdate function. The hasRewardEarned flag spans one ad session so a reward
 * reaches the page once, and the optional adClosedListener lets native code react after a close.
 * Account, navigation and WeChat calls delegate to UserManager, MainActivity tabs, other
 * activities and WeChatManager; failures are logged and surface to script as false, a silent
 * return or status 5, never as a thrown exception.
 */
package cn.ralreza.app.jsbridge

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import app.logging.AnalyticsLogger
import app.oaid.OaidManager
import app.oaid.WeChatManager
import app.qrcode2.UserManager
import cn.ralreza.ad.AdManager
import cn.ralreza.ad.model.AdListener
import cn.ralreza.ad.model.AdRewardInfo
import cn.ralreza.ad.model.AdType
import cn.ralreza.app.MainActivity
import cn.ralreza.app.ui.login.PhoneLoginActivity
import cn.ralreza.app.ui.points.PointsBillActivity
import cn.ralreza.app.ui.points.PointsExchangeActivity
import cn.ralreza.app.ui.user.UserSwitchActivity
import cn.ralreza.crash.CrashManager
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram

/**
 * JrmcJS Bridge for H5 pages
 * Provides a complete bridge between H5 content and native Android functionality
 */
class JrmcJSBridge(
    private val context: Context,
    private val webView: WebView,
    private val lifecycleOwner: LifecycleOwner? = null
) {
    /**
     * These codes are sent to the page as the status field of onRewardVideoStatusUpdate; load
     * failures and show failures share AD_STATUS_LOAD_FAILED, so the page cannot tell them apart
     * by code.
     */
    companion object {
        private const val TAG = "JrmcJSBridge"
        const val BRIDGE_NAME = "jrmc"

        /** H5 广告状态码 */
        const val AD_STATUS_LOAD_SUCCESS = 0
        const val AD_STATUS_IMPRESSION = 1  // onAdShown
        const val AD_STATUS_CLICK = 2       // onAdClicked
        const val AD_STATUS_REWARD = 3      // onRewardEarned
        const val AD_STATUS_CLOSED = 4      // onAdClosed
        const val AD_STATUS_LOAD_FAILED = 5 // onAdFailedToLoad
    }
    
    /**
     * One Gson instance is reused to serialize ad events and user info and to parse
     * customer-service params; the JSON overload of openWeChatMiniProgram builds its own instance
     * instead.
     */
    private val gson = Gson()

    private var callbackIdCounter = 0

    /** Ad close callback */
    private var adClosedListener: (() -> Any)? = null

    /**
     * Set a listener for ad closed event
     */
    fun setAdClosedListener(listener: () -> Any) {
        // Only one listener is kept, so a later call replaces the earlier one. onAdClosed invokes
        // it after posting the status 4 notification, and its return value is ignored.
        this.adClosedListener = listener
    }

    /** Whether the reward has been earned in the current ad session; reset at flow start and on ad closed. */
    private var hasRewardEarned = false

    /**
     * 安全获取应用版本号
     */
    private fun getAppVersionSafe(context: Context): String {
        // A failed package lookup and a null versionName both yield the same fixed fallback
        // string, so the JavaScript caller always receives a non-null version.
        return try {
            context.packageManager
                .getPackageInfo(context.packageName, 0)
                .versionName ?: "3.5"
        } catch (e: Exception) {
            Log.logE(TAG, "getAppVersionSafe error")
            "3.5" // Return default fallback value
        }
    }

    /**
     * 通知 H5 广告状态（通过 loadUrl 调用 onRewardVideoStatusUpdate）
     * @param status 状态码：0=加载成功, 1=曝光, 2=点击, 3=奖励, 4=关闭, 5=加载失败
     * @param adRewardInfo 广告奖励信息（可选，仅当 status=3 时包含）
     */
    private fun notifyH5AdStatus(status: Int, adRewardInfo: AdRewardInfo? = null) {
        // Without a FragmentActivity there is no way to reach the UI thread here, so the event is
        // dropped without logging whenever the bridge was built with a non-activity context.
        val activity = context as? FragmentActivity ?: return
        // WebView.loadUrl must run on the UI thread, while JavaScript-interface calls arrive on a
        // WebView background thread and ad callbacks may arrive on any thread, so the script is
        // built and loaded inside runOnUiThread.
        activity.runOnUiThread {
            try {
                // Example: a close event yields {"status":4}, and the page runs
                // onRewardVideoStatusUpdate({"status":4}); a reward event with AdRewardInfo adds
                // placementId, ecpm, networkName and transId to that object.
                val data = mutableMapOf<String, Any>("status" to status)
                // 奖励信息仅在 status=3（奖励）时包含
                if (status == JrmcJSBridge.AD_STATUS_REWARD && adRewardInfo != null) {
                    data["placementId"] = adRewardInfo.placementId
                    data["ecpm"] = adRewardInfo.ecpm
                    data["networkName"] = adRewardInfo.networkName
                    data["transId"] = adRewardInfo.transId
                }
                val json = gson.toJson(data)
                // The JSON object is inlined as a literal argument in a javascript: URL, so the
                // page must define onRewardVideoStatusUpdate as a global function before any ad
                // runs.
                val js = "javascript:onRewardVideoStatusUpdate($json)"
                webView.loadUrl(js)
                Log.logI(TAG, "Notify H5 ad event: $json")
            } catch (e: Exception) {
                Log.logE(TAG, "Failed to notify H5 ad event")
            }
        }
    }

    // ============== 激励广告流程 ==============
    
    /**
     * 统一的流程：直接加载并显示激励广告
     *
     * 回调时序：
     * - status=0: 广告加载成功
     * - status=1: 广告展示
     * - status=2: 广告点击
     * - status=3: 广告奖励
     * - status=4: 广告关闭
     * - status=5: 加载/展示失败
     */
    private fun showRewardedVideoWithUnifiedFlow(adUnitId: String, options: Map<String, Any>) {
        Log.logI(TAG, "Starting unified rewarded video flow: $adUnitId $options")

        // Reset before a new session so a reward from an earlier ad cannot suppress this ad's
        // reward event.
        hasRewardEarned = false
        // The listener maps each AdManager callback to one status code; it captures this bridge,
        // so hasRewardEarned and adClosedListener are read when a callback fires, not when the
        // flow starts.
        val adListener = object : AdListener {
            override fun onAdLoaded(adType: AdType) {
                Log.logI(TAG, "Rewarded ad loaded successfully")
                notifyH5AdStatus(AD_STATUS_LOAD_SUCCESS)
            }

            override fun onAdFailedToLoad(adType: AdType, error: String) {
                Log.logW(TAG, "Rewarded ad load failed: $error")
                notifyH5AdStatus(AD_STATUS_LOAD_FAILED)
            }

            override fun onAdShown(adType: AdType) {
                Log.logI(TAG, "Rewarded ad shown")
                notifyH5AdStatus(AD_STATUS_IMPRESSION)
            }

            override fun onAdClicked(adType: AdType) {
                Log.logI(TAG, "Rewarded ad clicked")
                notifyH5AdStatus(AD_STATUS_CLICK)
            }

            override fun onRewardEarned(adType: AdType, adRewardInfo: AdRewardInfo) {
                // Only the first reward callback in a session is forwarded, with its reward
                // details; later ones are ignored until the flag is cleared on close or at the
                // next flow start.
                if (!hasRewardEarned) {
                    hasRewardEarned = true
                    Log.logI(TAG, "Reward earned: $adRewardInfo")
                    notifyH5AdStatus(AD_STATUS_REWARD, adRewardInfo)
                }
            }

            override fun onAdClosed(adType: AdType) {
                Log.logI(TAG, "Rewarded ad closed")
                notifyH5AdStatus(AD_STATUS_CLOSED)
                // Cleared on close as well as at flow start, so the flag only covers the span
                // between one show and its close; adClosedListener then runs last.
                hasRewardEarned = false
                adClosedListener?.invoke()
            }

            override fun onAdFailedToShow(adType: AdType, error: String) {
                Log.logW(TAG, "Rewarded ad failed to show: $error")
                notifyH5AdStatus(AD_STATUS_LOAD_FAILED)
            }
        }

        // The listener is built before these checks, but if a check fails it is never registered
        // and the page gets status 5 directly.
        val activity = context as? FragmentActivity ?: run {
            Log.logW(TAG, "Context is not FragmentActivity")
            notifyH5AdStatus(AD_STATUS_LOAD_FAILED)
            return
        }

        // AdManager must already be initialized before any ad is requested; this bridge only
        // checks and never initializes it.
        if (!AdManager.isInitialized()) {
            Log.logW(TAG, "AdManager not initialized")
            notifyH5AdStatus(AD_STATUS_LOAD_FAILED)
            return
        }

        // When nobody is logged in, a null user id is passed through to AdManager as is.
        val userId = UserManager.getCurrentUser()?.userId

        // Exceptions thrown synchronously by AdManager become status 5 here; errors raised later
        // arrive through the listener instead.
        try {
            AdManager.loadAndShowRewardedAd(activity, adUnitId, userId, options, adListener)
        } catch (e: Exception) {
            Log.logE(TAG, "Load and show rewarded ad failed")
            notifyH5AdStatus(AD_STATUS_LOAD_FAILED)
        }
    }
    
    /**
     * JavaScript调用：关闭当前页面
     */
    @JavascriptInterface
    fun closePage() {
        // The call returns at once; finish is posted to the UI thread, so the page may keep
        // running briefly after closePage returns.
        Log.logWTF(TAG, "closePage called")
        try {
            val activity = context as? Activity ?: run {
                Log.logD(TAG, "closePage: context is not Activity")
                return
            }
            
            activity.runOnUiThread {
                activity.finish()
                
            }
        } catch (e: Exception) {
            Log.logE(TAG, "closePage error")
        }
    }

    /**
     * 获取当前设备IMEI号
     * 优先返回已缓存的值；距上次读取不足10分钟时不重新读取；Android 10 及以上返回空串
     * @return ""=尚未检测到 / 非空=已经检测到
     */
    @JavascriptInterface
    @SuppressLint("MissingPermission")
    fun getImei(): String = DeviceUtils.getSafeImei(context)

    /**
     * 获取当前设备OAID号
     */
    @JavascriptInterface
    fun getOaid(): String = OaidManager.getOAID()

    /**
     * 获取当前APK版本号
     * @return versionName of current APK
     */
    @JavascriptInterface
    fun getApkVersion(): String {
        // Delegates to getAppVersionSafe, so the page receives the fallback string rather than an
        // exception.
        return getAppVersionSafe(context)
    }

    /**
     * 获取安卓版本号
     * @return Android SDK version
     */
    @JavascriptInterface
    fun getAndroidVersion(): String {
        // This is the API level as a decimal string, for example "29" on Android 10, not the
        // release name.
        return Build.VERSION.SDK_INT.toString()
    }

    /**
     * 获取设备品牌，如OPPO
     * @return mobile brand
     */
    @JavascriptInterface
    fun getMobileBrand(): String {
        // The Elvis fallback keeps the return non-null for the JavaScript side, which gets an
        // empty string in that case.
        return Build.BRAND ?: ""
    }

    /**
     * 获取设备型号，如A6
     * @return mobile model
     */
    @JavascriptInterface
    fun getDeviceModel(): String {
        return Build.MODEL ?: ""
    }

    /**
     * 显示激励广告（回调时序见 showRewardedVideoWithUnifiedFlow）
     * @param params JSON 参数：{"adUnitId":"广告位ID", ...}，adUnitId 必填，其余字段作为 options 传递
     */
    @JavascriptInterface
    fun showRewardVideo(params: String) {
        Log.logWTF(TAG, "showRewardedVideo called with params: '$params'")
        try {
            // Text already wrapped in braces is parsed as is; anything else has each
            // backslash-quote pair replaced by a plain quote first, which strips one level of
            // string escaping.
            val json = if (params.startsWith("{") && params.endsWith("}")) params else params.replace("\\\"", "\"")
            // Malformed text makes JSONObject throw, which lands in the catch below and sends
            // status 5 to the page.
            val obj = org.json.JSONObject(json)
            // adUnitId 由 H5 传入，必填
            val adUnitId = obj.optString("adUnitId", "")

            // A missing or empty adUnitId is reported as status 5 without contacting AdManager.
            if (adUnitId.isEmpty()) {
                Log.logW(TAG, "adUnitId is required")
                notifyH5AdStatus(AD_STATUS_LOAD_FAILED)
                return
            }

            // 额外参数（排除 adUnitId 后作为自定义参数传递）
            val extra = mutableMapOf<String, Any>()
            // Every other top-level key is copied into options with its raw org.json value, so
            // nested values stay JSONObject or JSONArray. Example:
            // {"adUnitId":"a1","scene":"task","n":2} gives adUnitId a1 and options {scene=task,
            // n=2}.
            val keys = obj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                if (key != "adUnitId") extra[key] = obj.get(key)
            }

            Log.logI(TAG, "Using adUnitId: $adUnitId, options: $extra")
            showRewardedVideoWithUnifiedFlow(adUnitId, extra)
        } catch (e: Exception) {
            Log.logE(TAG, "showRewardedVideo error")
            notifyH5AdStatus(AD_STATUS_LOAD_FAILED)
        }
    }

    /**
     * JavaScript调用：获取当前用户信息。返回JSON字符串，字段含 token。
     * 若用户已登录且 token 为空会上报异常。
     */
    @JavascriptInterface
    fun getCurrentUserInfo(): String {
        AnalyticsLogger.info(TAG, "getCurrentUserInfo called")
        
        val currentUser = UserManager.getCurrentUser()
        val result = if (currentUser != null) {
            // 校验 token：用户已登录但 token 为 null/empty 时上报异常
            val token = currentUser.token
            // A logged-in user without a token is reported to analytics and CrashManager, but the
            // call still returns the full object with that token; the check never blocks the
            // result.
            if (token.isNullOrEmpty()) {
                val exception = IllegalStateException(
                    "User is logged in but token is null or empty. userId=${currentUser.userId}, mobile=${currentUser.mobile}"
                )
                AnalyticsLogger.error(TAG, "Token validation failed", exception)
                CrashManager.reportException(exception)
            }
            // The logged-in result has six keys; note that the page sees userId as uid and
            // consumedPoints as consumePoints.
            val userInfo = mapOf(
                "isLoggedIn" to true,
                "uid" to currentUser.userId,
                "mobile" to currentUser.mobile,
                "points" to currentUser.currentPoints,
                "consumePoints" to currentUser.consumedPoints,
                "token" to currentUser.token
            )
            gson.toJson(userInfo)
        } else {
            // 用户未登录，只返回登录状态，不返回用户ID和token
            val userInfo = mapOf(
                "isLoggedIn" to false
            )
            // The logged-out result is only {"isLoggedIn":false}, so callers must check isLoggedIn
            // before reading any other key.
            gson.toJson(userInfo)
        }
        
        AnalyticsLogger.info(TAG, "getCurrentUserInfo result: isLoggedIn=${currentUser != null}")
        return result
    }
    
    /**
     * JavaScript调用：启动手机号登录页
     */
    @JavascriptInterface
    fun login() {
        // The login screen is started directly from this call, and its outcome is not reported
        // back through this bridge; the page learns it only by querying getCurrentUserInfo again.
        Log.logWTF(TAG, "login called")
        
        try {
            // Start login flow
            val activity = context as? FragmentActivity
            if (activity == null) {
                Log.logW(TAG, "Context is not FragmentActivity, cannot launch login")
                return
            }
            
            val intent = Intent(activity, PhoneLoginActivity::class.java)
            activity.startActivity(intent)
            Log.logI(TAG, "Login activity started")
            
        } catch (e: Exception) {
            Log.logE(TAG, "Start login failed")
        }
    }
    
    /**
     * JavaScript调用：登出
     * @param uid 用户ID字符串（不是int）
     * 功能：销毁指定 uid 的用户信息
     */
    @JavascriptInterface
    fun logout(uid: String = "") {
        Log.logWTF(TAG, "logout called with uid: $uid")
        
        try {
            // An empty uid ends the call without touching UserManager; otherwise removal is by the
            // given id, which need not be the current user.
            if (uid.isEmpty()) {
                Log.logD(TAG, "No user to logout")
                return
            }
            
            // Remove user info
            UserManager.removeUser(uid)
            
            Log.logI(TAG, "User logout successful: $uid")
            
        } catch (e: Exception) {
            Log.logE(TAG, "Logout error")
        }
    }

    /**
     * JavaScript调用：打开切换用户页
     */
    @JavascriptInterface
    fun switchUser() {
        // This uses the same activity check as login, and the page is not told whether a switch
        // happened.
        Log.logWTF(TAG, "switchUser called")
        try {
            val activity = context as? FragmentActivity
            if (activity == null) {
                Log.logW(TAG, "Context is not FragmentActivity, cannot launch switch user")
                return
            }
            val intent = Intent(activity, UserSwitchActivity::class.java)
            activity.startActivity(intent)
            Log.logI(TAG, "UserSwitch activity started")
        } catch (e: Exception) {
            Log.logE(TAG, "Start switchUser failed")
        }
    }
    
    /**
     * JavaScript调用：同步积分
     * @param uid 用户ID字符串（不是int）
     * @param points 积分值
     * 仅当 uid 为当前用户时更新积分
     */
    @JavascriptInterface
    fun syncPoints(uid: String, points: Int) {
        AnalyticsLogger.info(TAG, "syncPoints called with uid: $uid, points: $points")
        
        try {
            // An empty uid is rejected before any lookup, so it cannot match a user whose id is
            // empty.
            if (uid.isEmpty()) {
                AnalyticsLogger.warning(TAG, "syncPoints: uid is empty")
                return
            }
            
            // Check if this is the current user
            val currentUser = UserManager.getCurrentUser()
            // With nobody logged in, the ?. comparison gives null, which never equals a non-empty
            // uid, so points for other or stale accounts are logged and dropped.
            if (currentUser?.userId == uid) {
                // Update points for current user
                val success = UserManager.updatePoints(points, null)
                if (success) {
                    AnalyticsLogger.debug(TAG, "Points synced successfully for current user: $uid, points: $points")
                } else {
                    AnalyticsLogger.warning(TAG, "Failed to sync points for current user: $uid")
                }
            } else {
                AnalyticsLogger.warning(TAG, "Cannot sync points for non-current user: $uid")
            }
            
        } catch (e: Exception) {
            Log.logE(TAG, "syncPoints error")
        }
    }
    
    /**
     * JavaScript调用：同步消费积分
     * @param uid 用户ID字符串（不是int）
     * @param consumedPoints 消费积分值
     * 仅当 uid 为当前用户时更新消费积分
     */
    @JavascriptInterface
    fun syncConsumePoints(uid: String, consumedPoints: Int) {
        AnalyticsLogger.info(TAG, "syncConsumePoints called with uid: $uid, consumedPoints: $consumedPoints")
        
        try {
            if (uid.isEmpty()) {
                AnalyticsLogger.warning(TAG, "syncConsumePoints: uid is empty")
                return
            }
            
            // Check if this is the current user
            val currentUser = UserManager.getCurrentUser()
            if (currentUser?.userId == uid) {
                // Update consumed points for current user
                val success = UserManager.updatePoints(currentUser.currentPoints, consumedPoints)
                if (success) {
                    // The user is read again only for the log line, falling back to the requested
                    // and prior values if it is gone.
                    val updatedUser = UserManager.getCurrentUser()
                    AnalyticsLogger.debug(TAG, "Consumed points synced: uid=$uid, consumed=${updatedUser?.consumedPoints ?: consumedPoints}, current=${updatedUser?.currentPoints ?: currentUser.currentPoints}")
                } else {
                    AnalyticsLogger.warning(TAG, "Failed to sync consumed points for current user: $uid")
                }
            } else {
                AnalyticsLogger.warning(TAG, "Cannot sync consumed points for non-current user: $uid")
            }
            
        } catch (e: Exception) {
            Log.logE(TAG, "syncConsumePoints error")
        }
    }
    
    /**
     * JavaScript调用：打开短剧页（MainActivity 中「短剧」tab）
     * @return 是否成功
     */
    @JavascriptInterface
    fun navigateToDramaTab(): Boolean {
        Log.logWTF(TAG, "navigateToDramaTab called")
        // Only MainActivity hosts the tabs, so any other host returns false at once.
        val activity = context as? MainActivity
        if (activity == null) {
            Log.logD(TAG, "navigateToDramaTab: context is not MainActivity")
            return false
        }
        // A true result only means the tab switch was posted to the UI thread; an exception thrown
        // later inside selectTab is not caught by this try.
        return try {
            activity.runOnUiThread { activity.selectTab(1) }
            true
        } catch (e: Exception) {
            Log.logE(TAG, "navigateToDramaTab error")
            false
        }
    }

    /**
     * JavaScript调用：打开视频页（MainActivity 中「视频」tab）
     * @return 是否成功
     */
    @JavascriptInterface
    fun navigateToShortVideoTab(): Boolean {
        Log.logWTF(TAG, "navigateToShortVideoTab called")
        val activity = context as? MainActivity
        if (activity == null) {
            Log.logD(TAG, "navigateToShortVideoTab: context is not MainActivity")
            return false
        }
        return try {
            // This follows the same pattern as navigateToDramaTab, with a different index passed
            // to selectTab.
            activity.runOnUiThread { activity.selectTab(2) }
            true
        } catch (e: Exception) {
            Log.logE(TAG, "navigateToShortVideoTab error")
            false
        }
    }

    /**
     * JavaScript调用：打开积分兑换页（PointsExchangeActivity）
     * 需 context 为 FragmentActivity
     * @return 是否成功
     */
    @JavascriptInterface
    fun openPointsExchange(): Boolean {
        Log.logWTF(TAG, "openPointsExchange called")
        val activity = context as? FragmentActivity
        if (activity == null) {
            Log.logD(TAG, "openPointsExchange: context is not Activity")
            return false
        }
        return try {
            // Intent creation and startActivity both run on the UI thread, so a true result
            // reports only that the start was scheduled.
            activity.runOnUiThread {
                val intent = Intent(activity, PointsExchangeActivity::class.java)
                activity.startActivity(intent)
            }
            true
        } catch (e: Exception) {
            Log.logE(TAG, "openPointsExchange error")
            false
        }
    }

    /**
     * JavaScript调用：打开积分详情页（PointsBillActivity）
     * 需 context 为 FragmentActivity
     * @return 是否成功
     */
    @JavascriptInterface
    fun openPointsBill(): Boolean {
        Log.logWTF(TAG, "openPointsBill called")
        val activity = context as? FragmentActivity
        if (activity == null) {
            Log.logD(TAG, "openPointsBill: context is not Activity")
            return false
        }
        return try {
            // This mirrors openPointsExchange; false comes only from a non-activity context or
            // from a failure to post the task.
            activity.runOnUiThread {
                val intent = Intent(activity, PointsBillActivity::class.java)
                activity.startActivity(intent)
            }
            true
        } catch (e: Exception) {
            Log.logE(TAG, "openPointsBill error")
            false
        }
    }

    /**
     * JavaScript调用：在当前 webview 中加载 url
     * 仅允许 http://、https://、file:// 与 about:blank
     */
    @JavascriptInterface
    fun loadUrl(url: String?) {
        Log.logWTF(TAG, "loadUrl called with url: $url")
        val target = url?.trim()
        if (target.isNullOrEmpty()) {
            return
        }
        if (!target.startsWith("http://") && !target.startsWith("https://") && !target.startsWith("file://")
            && target != "about:blank"
        ) {
            Log.logD(TAG, "loadUrl blocked non-allowed scheme: $target")
            return
        }
        // With a non-activity context, the URL is dropped without logging.
        val activity = context as? FragmentActivity ?: return
        activity.runOnUiThread {
            try {
                webView.loadUrl(target)
            } catch (e: Exception) {
                Log.logE(TAG, "loadUrl error")
            }
        }
    }

    /**
     * JavaScript调用：重加载
     * 功能：重新加载当前 webview
     */
    @JavascriptInterface
    fun reload() {
        Log.logWTF(TAG, "reload called")
        
        val activity = context as? FragmentActivity
        if (activity == null) {
            return
        }
        
        // The reload is posted to the UI thread because WebView methods must be called there;
        // nothing is reported back to the page.
        activity.runOnUiThread {
            try {
                webView.reload()
                
            } catch (e: Exception) {
                Log.logE(TAG, "reload error")
            }
        }
    }
    
    /**
     * JavaScript调用：打开微信小程序
     * 功能：使用微信开放平台 SDK 打开微信小程序
     * 逻辑：通过传进来的小程序 ID 和对应的页面打开微信小程序，路径为可选值
     */
    @JavascriptInterface
    fun openWeChatMiniProgram(miniProgramId: String, path: String?): Boolean {
        Log.logWTF(TAG, "openWeChatMiniProgram called with id: $miniProgramId, path: $path")
        // The two-argument form always opens the release version; the JSON overload is the only
        // way to choose another type.
        return openWeChatMiniProgramInternal(miniProgramId, path, miniProgramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE)
    }

    /**
     * H5 传递的小程序参数（env、path 可选）
     */
    data class MiniProgramParams(
        val miniProgramId: String,
        val path: String?,
        val env: String?
    )

    /**
     * JavaScript调用：打开微信小程序（单参数，JSON 字符串）
     * @param params JSON，可选 env（"release"|"trial"|"preview"|"test"），对应微信 miniprogramType；path 路径也可选。
     */
    @JavascriptInterface
    fun openWeChatMiniProgram(params: String): Boolean {
        Log.logWTF(TAG, "openWeChatMiniProgram called with params: $params")
        return try {
            // Any exception during parsing or opening returns false, including one caused by a
            // field that Gson left null or by empty params.
            val miniProgram = Gson().fromJson(params, MiniProgramParams::class.java)
            // The env field selects the mini program type; a missing or unrecognized env, such as
            // "dev", falls back to release.
            val miniProgramType = when (miniProgram.env) {
                "trial" -> WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST
                "preview" -> WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
                "test" -> WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST
                "release" -> WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                else -> WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
            }
            openWeChatMiniProgramInternal(miniProgram.miniProgramId, miniProgram.path, miniProgramType)
        } catch (e: Exception) {
            Log.logE(TAG, "openWeChatMiniProgram parse error")
            false
        }
    }

    /**
     * 内部实现：打开微信小程序，供 openWeChatMiniProgram(id,path) 与 openWeChatMiniProgram(params) 共用。
     * @param miniProgramId 小程序原始 ID（如 gh_xxx）
     * @param path 打开的页面路径，可选
     * @param miniProgramType 微信小程序类型：0=正式版, 1=测试版, 2=预览版（见 WXLaunchMiniProgram.Req.*）
     */
    private fun openWeChatMiniProgramInternal(miniProgramId: String, path: String?, miniProgramType: Int): Boolean {
        // Blank ids are refused before WeChatManager is called, while a null path is passed
        // through unchanged.
        if (miniProgramId.isBlank()) {
            Log.logD(TAG, "openWeChatMiniProgramInternal: miniProgramId is blank")
            return false
        }
        // The boolean from WeChatManager is returned to the page unchanged.
        val success = WeChatManager.openMiniProgram(context, miniProgramId, path, miniProgramType)
        Log.logI(TAG, "openWeChatMiniProgramInternal result=$success, id=$miniProgramId, path=$path, type=$miniProgramType")
        return success
    }
    
    /**
     * H5 可选传递的吊起微信客服参数（corpId、url）
     */
    data class WeChatCustomerServiceParams(
        val corpId: String? = null,
        val url: String? = null
    )

    /**
     * JavaScript 暴露：吊起微信客服
     * @param params JSON，包含 corpId、url
     * @return 是否成功
     */
    @JavascriptInterface
    fun openWeChatCustomerService(params: String): Boolean {
        Log.logWTF(TAG, "openWeChatCustomerService called with params: $params")
        return try {
            val serviceParams = gson.fromJson(params, WeChatCustomerServiceParams::class.java)
            // Both fields are trimmed and required. Gson may leave either one null, which orEmpty
            // turns into an empty string, so one check covers missing and blank values. Example:
            // {"corpId":" ww1 ","url":""} returns false.
            val corpId = serviceParams.corpId?.trim().orEmpty()
            val url = serviceParams.url?.trim().orEmpty()
            if (corpId.isEmpty() || url.isEmpty()) {
                Log.logD(TAG, "openWeChatCustomerService: corpId or url is empty")
                false
            } else {
                // When both fields are present, the result of WeChatManager.openCustomerService is
                // returned as is.
                WeChatManager.openCustomerService(context, corpId, url)
            }
        } catch (e: Exception) {
            Log.logE(TAG, "openWeChatCustomerService parse error")
            false
        }
    }

}
