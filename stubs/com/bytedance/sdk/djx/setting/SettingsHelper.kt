// Stand-in for the short-drama SDK's network and settings internals (not available here): what the app's bridge calls.
package com.bytedance.sdk.djx.setting

interface ILoadSettingCallback {
    fun loadSettingCfg()
}

object SettingsHelper {
    @JvmStatic fun a() {}
}
