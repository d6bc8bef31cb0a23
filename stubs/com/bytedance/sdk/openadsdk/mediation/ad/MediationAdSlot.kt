// Stand-in for the Pangle/GroMore SDK (not available here): mediation options of an ad request.
package com.bytedance.sdk.openadsdk.mediation.ad

class MediationAdSlot private constructor(val scenarioId: String?) {
    class Builder {
        private var scenarioId: String? = null

        fun setMuted(muted: Boolean) = this
        fun setScenarioId(id: String) = apply { scenarioId = id }
        fun setExtraObject(key: String, value: Any) = this
        fun build() = MediationAdSlot(scenarioId)
    }
}
