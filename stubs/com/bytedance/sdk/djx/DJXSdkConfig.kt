// Stand-in for the short-drama SDK (not available here): start configuration.
package com.bytedance.sdk.djx

import android.content.Context

class DJXSdkConfig {
    fun setPrivacyController(c: IDJXPrivacyController) {}
    fun setToastController(c: IDJXToastController) {}

    class Builder {
        /**
         * The builder flags and the controller setters are ignored; build gives a config holding
         * nothing.
         */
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
