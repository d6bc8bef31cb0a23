// Stand-in for the short-drama SDK (not available here): init/start answering on the main looper,
// and a drama home widget whose fragment is a plain list of dramas; a locked episode is unlocked
// through the app's IDJXDramaUnlockListener. A test sets failNextStart to make the next start fail,
// failNextWidget to make the next drama home widget null.
package com.bytedance.sdk.djx

import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams

object DJXSdk {
    @JvmField var failNextStart = false
    @JvmField var failNextWidget = false
    private var config: DJXSdkConfig? = null
    private var started = false

    fun interface StartListener {
        fun onStartComplete(success: Boolean, message: String?, error: DJXError?)
    }

    @JvmStatic fun init(app: Application, configFile: String, config: DJXSdkConfig) { this.config = config }

    @JvmStatic fun start(listener: StartListener) {
        Handler(Looper.getMainLooper()).post {
            started = config != null && !failNextStart
            failNextStart = false
            listener.onStartComplete(started, if (started) "ok" else "start failed", if (started) null else DJXError(-1, "start failed"))
        }
    }

    @JvmStatic fun isStartSuccess() = started

    @JvmStatic fun factory() = this

    fun createDramaHome(params: DJXWidgetDramaHomeParams): IDJXWidget? {
        check(started) { "DJX SDK not started" }
        // A set failNextWidget makes only the next call return null, then clears itself.
        if (failNextWidget) return null.also { failNextWidget = false }
        return DramaHomeWidget().also { it.params = params }
    }
}

class DJXRewardAdResult(val isRewardValid: Boolean)

/** The drama home: one row per drama showing its current episode; a tap plays the next one. */
class DramaHomeWidget : Fragment(), IDJXWidget {
    var params: DJXWidgetDramaHomeParams? = null
    private val dramas = (1L..3L).map { DJXDrama(it, "短剧 $it", 20) }
    private val current = IntArray(3) { 1 }
    private val unlocked = IntArray(3)

    override fun getFragment(): Fragment = this
    override fun destroy() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, params?.topOffset ?: 0, 0, 0)
            dramas.indices.forEach { i -> addView(TextView(context).apply { setPadding(32, 32, 32, 32); setOnClickListener { next(i, this) } }) }
            dramas.indices.forEach { show(it, getChildAt(it) as TextView) }
        }

    private fun show(i: Int, row: TextView) { row.text = "${dramas[i].title} 第${current[i]}集" }

    private fun next(i: Int, row: TextView) {
        val config = params?.config ?: return
        val drama = dramas[i]
        if (current[i] >= drama.total) return
        // Episodes below freeSet plus the unlocked count advance without a prompt. With freeSet 5
        // and nothing unlocked, taps move a row from episode 1 to 5, and the tap at episode 5
        // starts the unlock flow.
        if (current[i] < config.freeSet + unlocked[i]) { current[i]++; show(i, row); return }
        val listener = config.unlockListener
        if (listener == null) { unlocked[i] += config.freeSet; current[i]++; show(i, row); return }
        listener.unlockFlowStart(drama, { info ->
            if (info.cancelUnlock) return@unlockFlowStart
            var ended = false
            // end runs once per unlock flow, so a second ad callback is ignored. A successful
            // unlock adds lockSet episodes and advances the row by one.
            fun end(err: IDJXDramaUnlockListener.UnlockErrorStatus?) {
                if (ended) return
                ended = true
                if (err == null) { unlocked[i] += info.lockSet; current[i]++; if (view != null) show(i, row) }
                listener.unlockFlowEnd(drama, err, null)
            }
            listener.showCustomAd(drama, object : IDJXDramaUnlockListener.CustomAdCallback {
                override fun onShow(ecpm: String) {}
                override fun onRewardVerify(result: DJXRewardAdResult) =
                    end(if (result.isRewardValid) null else IDJXDramaUnlockListener.UnlockErrorStatus.REWARD_INVALID)
                override fun onError() = end(IDJXDramaUnlockListener.UnlockErrorStatus.AD_ERROR)
            })
        }, null)
    }
}
