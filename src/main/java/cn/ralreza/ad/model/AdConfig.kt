package cn.ralreza.ad.model

/**
 * 广告SDK配置
 * 
 * 用于初始化广告SDK时传递的配置参数。
 * 
 */
data class AdConfig(
    /** 广告平台的应用ID */
    val appId: String,
    /** 是否开启调试模式 */
    val debugMode: Boolean = false,
    /** 是否支持多进程 */
    val supportMultiProcess: Boolean = false
) {
    companion object {
        /**
         * 创建广告配置
         * 
         * @param appId 广告平台的应用ID
         * @param debugMode 是否开启调试模式
         * @return 配置对象
         */
        fun create(
            appId: String,
            debugMode: Boolean = false
        ): AdConfig {
            // This factory always disables multi-process support; use the constructor directly to
            // enable it.
            return AdConfig(
                appId = appId,
                debugMode = debugMode,
                supportMultiProcess = false
            )
        }
    }
}
