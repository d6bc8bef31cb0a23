/*
 * Reports a reward unlock to the repository using the ecpm and transaction id stored on the
 * fragment. It then updates the user's points from the reply and, when points were gained, shows a
 * toast on the main thread. Failures returned in the Result and errors thrown inside the try both
 * end in CrashHandler.recordException, so they are recorded rather than thrown from run.
 */
package app.drama

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.data.CrashHandler
import app.qrcode2.UserManager
import logging.AppLogger
import cn.ralreza.app.ui.drama.DramaFragmentProvider.DramaHomeFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UnlockNotifyTask(
    private val fragment: DramaHomeFragment
) {
    suspend fun run() {
        try {
            // rewardEcpm and rewardTransId are set by DramaRewardAdListener.
            val result = fragment.repository.notifyDramaUnlock(fragment.rewardEcpm, fragment.rewardTransId)
            result.onSuccess { unlockData ->
                UserManager.updatePoints(unlockData.amountCurrent, unlockData.amountCost)
                AppLogger.instance.tag("DramaUnlock")
                CrashHandler.recordDebug()

                val change = unlockData.changeAmount
                // The toast appears only for a positive, non-null change, and only while the
                // fragment is added and has a view, because viewLifecycleOwner is read next.
                if (change != null && change > 0 && fragment.view != null && fragment.isAdded) {
                    fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                        val ctx = fragment.context ?: return@launch
                        Toast.makeText(ctx, "解锁成功 +${change}积分", Toast.LENGTH_LONG).show()
                    }
                }
            }.onFailure {
                AppLogger.instance.tag("DramaUnlock")
                CrashHandler.recordException()
            }
        } catch (t: Throwable) {
            AppLogger.instance.tag("DramaUnlock")
            CrashHandler.recordException()
        }
    }

}
