// Stand-in for the Pangle/GroMore SDK (not available here): mediation options of an ad request.
package com.bytedance.sdk.openadsdk.mediation.ad

class MediationAdSlot private constructor() {
    class Builder {
        fun setMuted(muted: Boolean) = this
        fun setScenarioId(id: String) = this
        fun setExtraObject(key: String, value: Any) = this
        fun build() = MediationAdSlot()
    }
}
