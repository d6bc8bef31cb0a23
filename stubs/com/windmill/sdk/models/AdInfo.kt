// Stand-in for the ToBid WindMill SDK (not available here): the shown ad's info, taken from the request.
package com.windmill.sdk.models

class AdInfo(placementId: String, options: Map<String, Any>) {
    val networkPlacementId: String? = placementId
    val networkName: String? = options["networkName"]?.toString() ?: "windmill"
    val netWorkOptions: String? = options["netWorkOptions"]?.toString()
    private val eCPM = options["ecpm"]?.toString() ?: "0"

    fun geteCPM(): String = eCPM

    override fun toString() = "AdInfo{placement=$networkPlacementId, network=$networkName, eCPM=$eCPM}"
}
