// Stand-in for the short-drama SDK (not available here): start configuration.
package com.bytedance.sdk.djx

import android.content.Context

class DJXSdkConfig {
    private var privacyController: IDJXPrivacyController? = null
    private var toastController: IDJXToastController? = null

    fun setPrivacyController(c: IDJXPrivacyController) { privacyController = c }
    fun setToastController(c: IDJXToastController) { toastController = c }

    class Builder {
        fun debug(on: Boolean) = this
        fun newUser(on: Boolean) = this
        fun build() = DJXSdkConfig()
    }
}

abstract class IDJXPrivacyController {
    open fun isTeenagerMode(): Boolean = false
}

abstract class IDJXToastController {
    open fun onToast(context: Context?, message: String?, type: DJXToastType?): Boolean = false
}

enum class DJXToastType { NORMAL }
