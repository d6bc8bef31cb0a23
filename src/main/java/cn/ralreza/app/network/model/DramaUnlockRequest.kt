/*
 * Unlock request body in which unlockType defaults to 1 and ecpm and transId are optional.
 */
package cn.ralreza.app.network.model

data class DramaUnlockRequest(
    val unlockType: Int = 1,
    val ecpm: String? = null,
    val transId: String? = null
)
