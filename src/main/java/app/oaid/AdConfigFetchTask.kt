package app.oaid

import android.util.Log
import app.network.extensions.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Coroutine block (arity, completion as written by its caller): fetches the ad slots and stores them. */
class AdConfigFetchTask(arity: Int, completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            AdConfigManager.save(ServiceLocator.adConfigService.getAdConfig().toResult().getOrThrow())
        } catch (e: Exception) {
            Log.w("AdConfigManager", "ad config fetch failed: $e")
        }
    }
}
