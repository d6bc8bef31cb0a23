/*
 * Holds one app-wide ad controller that sets up the WindMill SDK once and then loads and shows
 * splash and rewarded video ads, passing each SDK callback on to the caller's AdListener with the
 * matching AdType. Callers must run initialize first, because both load methods report
 * onAdFailedToLoad and return while the init flag is false. At most one splash instance and one
 * rewarded instance are held at a time. Each is destroyed and nulled when it fails, closes or is
 * replaced. The rewarded instance, its unit ID and its loading flag are reset together, and reward
 * callbacks are turned into AdRewardInfo by parseAdRewardInfo.
 */
package cn.ralreza.ad

import G1.ScreenUtils
import J2.AppLogger
import j2.CoroutineContextFactory

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.ViewGroup

import cn.ralreza.ad.model.AdConfig
import cn.ralreza.ad.model.AdListener
import cn.ralreza.ad.model.AdRewardInfo
import cn.ralreza.ad.model.AdType
import cn.ralreza.crash.CrashManager

import com.windmill.sdk.WindMillError
import com.windmill.sdk.models.AdInfo
import com.windmill.sdk.reward.WMRewardAd
import com.windmill.sdk.reward.WMRewardAdListener
import com.windmill.sdk.reward.WMRewardAdRequest
import com.windmill.sdk.reward.WMRewardInfo
import com.windmill.sdk.splash.IWMSplashEyeAd
import com.windmill.sdk.splash.WMSplashAd
import com.windmill.sdk.splash.WMSplashAdListener
import com.windmill.sdk.splash.WMSplashAdRequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import org.json.JSONObject

/**
 * 广告管理器
 * 提供统一的广告初始化接口和广告操作方法
 */
object AdManager {

  private const val TAG = "AdManager"

  // 广告管理作用域
  private val adScope =
      CoroutineScope(Dispatchers.Main + CoroutineContextFactory.create())

  // 简单的SDK初始化状态标记
  private var isInitialized: Boolean = false

  // 开屏
  private var splashAd: WMSplashAd? = null

  // 应用上下文
  private var applicationContext: Context? = null

  // 当前广告配置
  private var adConfig: AdConfig? = null

  // 激励视频广告缓存
  private var rewardedAd: WMRewardAd? = null
  /**
   * Set when a rewarded load starts and cleared by any reset or load success; while it is set, a
   * new request for the same unit is rejected rather than starting a second load.
   */
  private var isRewardedAdLoading: Boolean = false
  /**
   * Ties the held rewarded instance to the unit it was requested for, so a request for a different
   * unit discards the held ad instead of showing it.
   */
  private var rewardedAdUnitId: String? = null

  /** 检查初始化状态 */
  private fun checkInitialized(): Boolean {
    // Only logs; each public entry point checks the returned value itself and reports the failure
    // to its own listener.
    if (!isInitialized) {
      AppLogger.logVerbose("JRMC", "AdManager not initialized, please call initialize() first")
    }
    return isInitialized
  }

  /**
   * 获取是否已初始化状态
   * @return 是否已初始化
   */
  fun isInitialized(): Boolean {
    return isInitialized
  }

  /**
   * 初始化广告SDK（ToBid WindMill SDK） 必须在使用其他广告功能之前调用
   * @param application Application实例
   * @param config 广告配置
   * @param oaidProvider OAID提供者接口
   * @param listener 初始化监听器
   */
  fun initialize(
      application: Application,
      config: AdConfig,
      oaidProvider: ToBidAdInitializer.OAIDProvider,
      listener: ToBidAdInitializer.InitializationListener? = null,
  ) {
    // Because both init outcomes set the flag, a repeat call after a failed first attempt still
    // lands here and calls onSuccess without retrying the SDK.
    if (isInitialized) {
      AppLogger.logVerbose("JRMC", "AdManager already initialized")
      listener?.onSuccess()
      return
    }

    // 保存应用上下文
    applicationContext = application.applicationContext
    adConfig = config

    AppLogger.logInfo("JRMC", "initializing ToBid WindMill SDK with config: $config")

    // 初始化ToBid WindMill SDK
    ToBidAdInitializer.initialize(
        application,
        config,
        oaidProvider,
        object : ToBidAdInitializer.InitializationListener {
          override fun onSuccess() {
            isInitialized = true
            AppLogger.logWtf("JRMC", "AdManager ToBid WindMill SDK initialized successfully")
            listener?.onSuccess()
          }

          // After this the load methods pass their init check, so their requests still go to the
          // SDK even though setup reported an error.
          override fun onFailure(error: String) {
            AppLogger.logWarning("JRMC", "AdManager ToBid WindMill SDK initialization failed: $error")
            // 初始化失败时同样标记为已初始化
            isInitialized = true
            listener?.onFailure(error)
          }
        },
    )
  }

  /**
   * 加载开屏广告并展示
   * @param activity Activity实例
   * @param adUnitId 广告单元ID
   * @param containerView 广告容器视图
   * @param userId 用户ID，可选参数，为空时使用"0"
   * @param listener 广告事件监听器
   */
  fun loadAndShowSplashAd(
      activity: Activity,
      adUnitId: String,
      containerView: android.view.ViewGroup,
      userId: String? = null,
      listener: AdListener? = null,
  ) {
    if (!checkInitialized()) {
      listener?.onAdFailedToLoad(AdType.SPLASH, "AdManager not initialized")
      return
    }
    AppLogger.logInfo("JRMC", "AdManager loading and showing splash ad: $adUnitId")
    // 创建开屏请求
    try {
      // A splash still held from an earlier call is destroyed first, so its callbacks cannot reach
      // the new one.
      destroySplashAd()
      splashAd =
          WMSplashAd(
              activity,
              WMSplashAdRequest(
                  adUnitId,
                  userId ?: "0",
                  mutableMapOf<String, Any>().apply {
                    // 设置广告宽高为屏幕尺寸
                    this["ad_key_width"] = ScreenUtils.getScreenWidth(activity)
                    this["ad_key_height"] = ScreenUtils.getScreenHeight(activity)
                  },
              ),
              object : WMSplashAdListener {
                override fun onSplashAdSuccessLoad(placementId: String?) {
                  AppLogger.logInfo("JRMC", "AdManager Splash ad successfully loaded: $placementId")
                  listener?.onAdLoaded(AdType.SPLASH)
                }

                override fun onSplashAdFailToLoad(error: WindMillError?, placementId: String?) {
                  // Built before destroySplashAd runs, because that call nulls splashAd and
                  // loadFailMessages could no longer be read.
                  val debugInfo =
                      "SplashAd.loadFailMessages=${splashAd?.loadFailMessages ?: "N/A"}, placementId=$placementId, error=$error"
                  AppLogger.logWarning("AdManager", debugInfo)
                  CrashManager.reportException(RuntimeException("开屏广告加载失败: $debugInfo"))
                  // 开屏广告失败时，立即销毁当前实例，为下次加载做准备
                  destroySplashAd()
                  listener?.onAdFailedToLoad(AdType.SPLASH, error?.toString() ?: "Unknown error")
                }

                override fun onSplashAdSuccessPresent(adInfo: AdInfo?) {
                  AppLogger.logInfo("JRMC", "AdManager Splash ad successfully displayed")
                  listener?.onAdShown(AdType.SPLASH)
                }

                override fun onSplashAdFailToPresent(error: WindMillError?, placementId: String?) {
                  AppLogger.logWarning(
                      "JRMC",
                      "AdManager Splash ad show failed: $placementId, error: $error",
                  )
                  destroySplashAd()
                  listener?.onAdFailedToShow(AdType.SPLASH, error?.toString() ?: "Unknown error")
                }

                override fun onSplashAdClicked(adInfo: AdInfo?) {
                  AppLogger.logInfo("JRMC", "AdManager Splash ad clicked")
                  listener?.onAdClicked(AdType.SPLASH)
                }

                override fun onSplashClosed(adInfo: AdInfo?, splashEyeAd: IWMSplashEyeAd?) {
                  AppLogger.logInfo("JRMC", "AdManager Splash ad closed")
                  // The eye ad's destroy runs inside runCatching, so an exception there is only
                  // logged and the splash teardown and onAdClosed below still run.
                  splashEyeAd?.runCatching {
                    destroy()
                  }?.onFailure {
                    AppLogger.logDebug("AdManager", "AdManager Splash eye ad destroy failed")
                  }
                  destroySplashAd()
                  listener?.onAdClosed(AdType.SPLASH)
                }
              },
          )

      // Loading and showing happen in one SDK call, so the success, failure and close outcomes
      // arrive only through the listener above.
      splashAd?.loadAdAndShow(containerView)
    } catch (e: Exception) {
      AppLogger.logError("AdManager", "AdManager load and show splash ad error")
      destroySplashAd()
      // An exception while building or starting the splash is reported as a show failure, not a
      // load failure.
      listener?.onAdFailedToShow(AdType.SPLASH, e.message ?: "Unknown error")
    }
  }

  /** 加载激励视频广告并展示 如果广告已经缓存且就绪，直接展示；否则先加载再展示 */
  fun loadAndShowRewardedAd(
      activity: Activity,
      adUnitId: String,
      userId: String? = null,
      options: Map<String, Any> = emptyMap(),
      listener: AdListener? = null,
  ) {
    if (!checkInitialized()) {
      listener?.onAdFailedToLoad(AdType.REWARDED, "AdManager not initialized")
      return
    }

    // 如果广告已缓存且就绪，检查是否为同一个广告单元ID
    if (
        rewardedAd != null &&
            rewardedAdUnitId == adUnitId &&
            isRewardedAdReady()
    ) {
      AppLogger.logInfo("JRMC", "AdManager Reusing cached rewarded ad: $adUnitId")
      // 更新监听器内容，以便后续回调可以被响应
      rewardedAd?.setRewardedAdListener(
          createRewardedAdListener(activity, adUnitId, listener)
      )
      listener?.onAdLoaded(AdType.REWARDED)
      // 直接展示缓存的广告
      showRewardedAd(activity, listener)
      return
    }

    // 如果有缓存但广告单元ID不同，清理缓存
    if (rewardedAd != null && rewardedAdUnitId != adUnitId) {
      AppLogger.logInfo(
          "JRMC",
          "AdManager Rewarded ad unit changed from $rewardedAdUnitId to $adUnitId, clearing cache",
      )
      resetRewardedAd()
    }

    // A second request for the same unit during its load reaches this guard, because the ad is not
    // ready yet and the unit has not changed.
    if (isRewardedAdLoading) {
      AppLogger.logVerbose("JRMC", "AdManager Rewarded ad is already loading")
      listener?.onAdFailedToLoad(AdType.REWARDED, "Ad is already loading")
      return
    }

    // 加载广告
    AppLogger.logInfo(
        "JRMC",
        "AdManager loading and showing rewarded ad: $adUnitId, userId: $userId",
    )

    try {
      isRewardedAdLoading = true
      // Recorded before loading, so an overlapping request for the same unit hits the loading
      // guard and not the unit-change reset.
      rewardedAdUnitId = adUnitId

      val ad =
          WMRewardAd(
              activity,
              WMRewardAdRequest(adUnitId, userId ?: "", options.toMutableMap()),
          )
      ad.setRewardedAdListener(createRewardedAdListener(activity, adUnitId, listener))
      // Stored before loadAd so that the listener's readiness check and loadFailMessages lookup
      // read this instance.
      rewardedAd = ad
      ad.loadAd()
    } catch (e: Exception) {
      AppLogger.logError("AdManager", "AdManager loadAndShowRewardedAd error")
      resetRewardedAd()
      listener?.onAdFailedToLoad(AdType.REWARDED, e.message ?: "Unknown error")
    }
  }

  /** 创建激励视频广告监听器 */
  private fun createRewardedAdListener(
      activity: Activity,
      adUnitId: String,
      listener: AdListener?,
  ): WMRewardAdListener {
    return object : WMRewardAdListener {
      override fun onVideoAdLoadSuccess(placementId: String?) {
        AppLogger.logInfo("JRMC", "AdManager Rewarded ad loaded successfully: $placementId")
        isRewardedAdLoading = false
        // A load is treated as usable only if the SDK also reports it ready. Otherwise it is
        // discarded as expired and reported as a load failure.
        if (isRewardedAdReady()) {
          rewardedAdUnitId = adUnitId
          listener?.onAdLoaded(AdType.REWARDED)
          // 加载成功后立即展示
          showRewardedAd(activity, listener)
        } else {
          AppLogger.logVerbose("JRMC", "AdManager Rewarded ad loaded but not ready, treating as expired")
          resetRewardedAd()

          listener?.onAdFailedToLoad(AdType.REWARDED, "Ad not ready after load")
        }
      }

      override fun onVideoAdPlayStart(adInfo: AdInfo?) {
        AppLogger.logInfo("JRMC", "AdManager Rewarded ad play started")
        listener?.onAdShown(AdType.REWARDED)
      }

      override fun onVideoAdPlayEnd(adInfo: AdInfo?) {
        AppLogger.logInfo("JRMC", "AdManager Rewarded ad play ended")
      }

      override fun onVideoAdClicked(adInfo: AdInfo?) {
        AppLogger.logInfo("JRMC", "AdManager Rewarded ad clicked")
        listener?.onAdClicked(AdType.REWARDED)
      }

      /**
       * The instance is discarded on close, so every rewarded showing that closes normally is
       * followed by a fresh load on the next request.
       */
      override fun onVideoAdClosed(adInfo: AdInfo?) {
        AppLogger.logInfo("JRMC", "AdManager Rewarded ad closed")
        resetRewardedAd()
        listener?.onAdClosed(AdType.REWARDED)
      }

      override fun onVideoAdPlayError(error: WindMillError?, placementId: String?) {
        AppLogger.logWarning(
            "JRMC",
            "AdManager Rewarded ad play error: $placementId, error: $error",
        )
        resetRewardedAd()
        listener?.onAdFailedToShow(AdType.REWARDED, error?.toString() ?: "Unknown error")
      }

      override fun onVideoAdLoadError(error: WindMillError?, placementId: String?) {
        // Read before resetRewardedAd nulls the field; the same order is used for the splash
        // failure.
        val debugInfo = "RewardedAd.loadFailMessages=${rewardedAd?.loadFailMessages ?: "N/A"}, placementId=$placementId, error=$error"
        AppLogger.logWarning("AdManager", debugInfo)
        CrashManager.reportException(RuntimeException("激励视频广告加载失败: $debugInfo"))
        resetRewardedAd()

        listener?.onAdFailedToLoad(AdType.REWARDED, error?.toString() ?: "Unknown error")
      }

      override fun onVideoRewarded(adInfo: AdInfo?, rewardInfo: WMRewardInfo?) {
        AppLogger.logInfo(
            "JRMC",
            "AdManager Rewarded ad completed - reward info: $rewardInfo, adInfo:$adInfo",
        )
        // The reward is parsed even when adInfo is null; parseAdRewardInfo then returns
        // placeholder values while keeping the transaction ID.
        val adRewardInfo = parseAdRewardInfo(adInfo, rewardInfo)

        listener?.onRewardEarned(
            AdType.REWARDED,
            adRewardInfo,
        )
      }
    }
  }

  /** 展示激励视频广告 */
  private fun showRewardedAd(activity: Activity, listener: AdListener?) {
    try {
      // When no instance is held this does nothing and fires no callback, so the caller hears
      // nothing further.
      rewardedAd?.let { ad ->
        ad.show(activity, HashMap<String, String>())
      }
    } catch (e: Exception) {
      AppLogger.logError("AdManager", "AdManager Rewarded ad show error")
      resetRewardedAd()

      listener?.onAdFailedToShow(AdType.REWARDED, e.message ?: "Show error")
    }
  }

  /** 检查激励视频广告是否已加载并准备就绪 */
  private fun isRewardedAdReady(): Boolean {
    // An absent instance counts as not ready.
    return rewardedAd?.isReady ?: false
  }

  /** 取消加载开屏广告 */
  fun cancelSplashAd() {
    AppLogger.logInfo("AdManager", "Cancelling splash ad")
    destroySplashAd()
  }

  private fun destroySplashAd() {
    // Wrapped in runCatching so that an exception from the SDK's destroy cannot skip nulling the
    // field, which would leave a dead instance behind for the next load.
    runCatching { splashAd?.destroy() }
        .onFailure { AppLogger.logDebug("AdManager", "AdManager Splash ad destroy failed") }
    splashAd = null
  }

  /** 彻底销毁激励视频广告实例 */
  private fun resetRewardedAd(clearLoading: Boolean = true) {
    // Every call in this object uses the default argument, so each reset also clears the loading
    // flag.
    runCatching { rewardedAd?.destroy() }
        .onFailure { AppLogger.logDebug("AdManager", "Rewarded ad destroy failed") }
    rewardedAd = null
    rewardedAdUnitId = null
    if (clearLoading) {
      isRewardedAdLoading = false
    }
  }

  private fun parseAdRewardInfo(adInfo: AdInfo?, rewardInfo: WMRewardInfo? = null): AdRewardInfo {
    try {
      // Read before the null check so that both placeholder paths and the normal path carry the
      // same transaction ID.
      val transId = rewardInfo?.trans_id ?: ""
      if (adInfo == null) {
        AppLogger.logVerbose("AdManager", "AdInfo is null, using default values")
        return AdRewardInfo("", "0", "unknown", transId)
      }

      // 提取adInfo字段
      val placementId = adInfo.networkPlacementId ?: ""
      val networkName = adInfo.networkName ?: ""
      // Only for the "gromore" network with non-empty options JSON is the ECPM taken from its
      // "adnEcpm" key; every other network uses the SDK's own eCPM value.
      val ecpm =
          if (networkName == "gromore" && !adInfo.netWorkOptions.isNullOrEmpty()) {
        // For example, options {"adnEcpm":"12.5"} yield "12.5", and options {} fall back to
        // geteCPM(). Options that are not valid JSON make JSONObject throw, which the catch below
        // turns into placeholder values.
        JSONObject(adInfo.netWorkOptions).optString("adnEcpm", adInfo.geteCPM()) ?: adInfo.geteCPM()
      } else {
        adInfo.geteCPM()
      }

      AppLogger.logInfo(
          "AdManager",
          "Parsed AdRewardInfo: placementId=$placementId, ecpm=$ecpm, networkName=$networkName, transId=$transId",
      )

      return AdRewardInfo(placementId, ecpm, networkName, transId)
    } catch (e: Exception) {
      // Any exception during parsing still produces a result, so onRewardEarned is always called
      // once the SDK reports a reward.
      AppLogger.logError("AdManager", "Failed to parse AdRewardInfo")
      // As in the null-adInfo case, placeholder values are returned but transId is kept.
      return AdRewardInfo("", "0", "unknown", rewardInfo?.trans_id ?: "")
    }
  }
}
