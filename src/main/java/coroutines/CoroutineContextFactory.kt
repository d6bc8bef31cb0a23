package coroutines

import android.util.Log
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.SupervisorJob

object CoroutineContextFactory {
    /** A scope context whose failing children neither cancel their siblings nor crash the app. */
    fun create(): CoroutineContext =
        SupervisorJob() + CoroutineExceptionHandler { _, e -> Log.e("CoroutineScope", "Uncaught coroutine error", e) }
}
