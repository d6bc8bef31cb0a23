// Stand-in for the short-video SDK (not available here): init/start answering on the main looper,
// and a draw widget whose fragment is a plain page of videos (a tap goes to the next one).
// A test sets failNextStart to make the next start fail.
package com.bytedance.sdk.dp

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

object DPSdk {
    @JvmField var failNextStart = false
    private var config: DPSdkConfig? = null
    private var started = false

    fun interface StartListener {
        fun onStartComplete(success: Boolean, message: String?)
    }

    @JvmStatic fun init(app: Application, configFile: String, config: DPSdkConfig) { this.config = config }

    @JvmStatic fun start(listener: StartListener) {
        Handler(Looper.getMainLooper()).post {
            // Start succeeds only after init has stored a config. A set failNextStart fails one
            // start and is then cleared.
            started = config != null && !failNextStart
            failNextStart = false
            listener.onStartComplete(started, if (started) "ok" else "start failed")
        }
    }

    @JvmStatic fun isStartSuccess() = started

    @JvmStatic fun factory() = this

    fun createDraw(params: DPWidgetDrawParams): IDPWidget = DrawWidget().also { it.params = params }
}

interface IDPWidget {
    val fragment: Fragment
    fun refresh()
    fun destroy()
}

class DPWidgetDrawParams private constructor() {
    var listener: IDPDrawListener? = null
    var adListener: IDPAdListener? = null

    fun listener(l: IDPDrawListener) = apply { listener = l }
    fun adListener(l: IDPAdListener) = apply { adListener = l }

    companion object {
        @JvmStatic fun obtain() = DPWidgetDrawParams()
    }
}

class DrawWidget : Fragment(), IDPWidget {
    var params: DPWidgetDrawParams? = null
    private var position = 0

    override val fragment: Fragment get() = this

    override fun refresh() {
        // refresh goes back to the first video, replaying it only while the view exists.
        position = 0
        (view as? TextView)?.let { play(it) }
        params?.listener?.onDPRefreshFinish()
    }

    override fun destroy() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
        TextView(inflater.context).apply {
            // Each view creation reports one request start and a one-item success list before the
            // first play.
            params?.listener?.onDPRequestStart(null)
            params?.listener?.onDPRequestSuccess(listOf(mapOf("group_id" to 1)))
            play(this)
            setOnClickListener {
                // Pages never run out: each tap advances and reports the position, and the text
                // shows position + 1, so position 2 shows video 3.
                position++
                params?.listener?.onDPPageChange(position)
                play(this)
            }
        }

    private fun play(view: TextView) {
        view.text = "短视频 ${position + 1}"
        params?.listener?.onDPVideoPlay(mapOf("position" to position))
    }
}

abstract class IDPDrawListener {
    open fun onDPPageChange(position: Int) {}
    open fun onDPRequestStart(map: Map<String, Any>?) {}
    open fun onDPRequestSuccess(list: List<Map<String, Any>>) {}
    open fun onDPRequestFail(code: Int, msg: String, map: Map<String, Any>?) {}
    open fun onDPClose() {}
    open fun onDPVideoOver(map: Map<String, Any>) {}
    open fun onDPVideoPlay(map: Map<String, Any>) {}
    open fun onDPVideoCompletion(map: Map<String, Any>) {}
    open fun onDPRefreshFinish() {}
}

abstract class IDPAdListener {
    open fun onDPAdRequestFail(code: Int, msg: String?, map: Map<String, Any>?) {}
    open fun onDPAdFillFail(map: Map<String, Any>?) {}
    open fun onDPAdShow(map: Map<String, Any>?) {}
}

class DPSdkConfig {
    fun setPrivacyController(c: IDPPrivacyController) {}
    fun setToastController(c: IDPToastController) {}

    class Builder {
        fun debug(on: Boolean) = this
        fun disableABTest(off: Boolean) = this
        fun newUser(on: Boolean) = this
        fun build() = DPSdkConfig()
    }
}

abstract class IDPPrivacyController {
    open fun isTeenagerMode(): Boolean = false
}

abstract class IDPToastController {
    open fun onToast(context: Context?, msg: String?, type: DPToastType?): Boolean = false
}

enum class DPToastType { NORMAL }
