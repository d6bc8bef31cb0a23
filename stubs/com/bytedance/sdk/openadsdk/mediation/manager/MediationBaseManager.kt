// Stand-in for the Pangle/GroMore SDK (not available here): an ad's mediation state and eCPM.
package com.bytedance.sdk.openadsdk.mediation.manager

class MediationBaseManager {
    internal var shown = false
    private var destroyed = false
    val showEcpm: MediationAdEcpmInfo? = MediationAdEcpmInfo("120.00", "pangle")

    val isReady get() = !shown && !destroyed

    fun destroy() { destroyed = true }
}

class MediationAdEcpmInfo(val ecpm: String, val sdkName: String)
