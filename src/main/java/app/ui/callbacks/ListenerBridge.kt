/*
 * Adapts one object to many SDK and AndroidX callback interfaces, so a single bridge built from a
 * type code and a target can be registered wherever any of these listeners is expected. Each
 * override casts target to the class that its callback needs and hands the arguments over. The
 * target must therefore match the interface the bridge is registered under, or the cast throws
 * ClassCastException. The two constructor values are the only state, and they are fixed at
 * construction. Type is read only in onResult, while the activity-result and fragment-result
 * handlers act on their targets directly.
 */
package app.ui.callbacks

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.os.Bundle
import android.view.Surface
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.Lifecycle

import app.logging.AppLogger

import app.data.CompositeHandler

import cn.ralreza.ad.drama.DramaManager
import cn.ralreza.app.ui.cardwallet.CardListFragment

import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.net.k3.Request
import com.bytedance.sdk.djx.net.k3.sse.EventSource
import com.bytedance.sdk.djx.net.k3.sse.EventSourceListener
import com.bytedance.sdk.djx.net.k3.sse.EventSources
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.button.MaterialButton
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.navigation.NavigationView
import com.google.android.material.shape.MaterialShapeDrawable
import com.qq.e.comm.compliance.DownloadConfirmCallBack
import com.qq.e.comm.compliance.DownloadConfirmListener
import com.sigmob.sdk.base.common.ac
import com.ss.texturerender.VideoSurface
import com.ss.ttvideoengine.TTVideoEngineImpl
import com.ss.ttvideoengine.strategy.StrategyManager
import com.ss.ttvideoengine.strategy.preload.PreloadListener
import com.ss.ttvideoengine.strategy.preload.StrategyPreload
import com.windmill.gdt.GDTInterstitialAdapter

import okhttp3.Call
import okhttp3.EventListener

/**
 * Shared implementation of several single-method library callbacks; each call forwards to
 * [target]. Where one interface serves two kinds of target, [type] selects the one to call.
 */
class ListenerBridge(
    val type: Int,
    val target: Any?
) : FragmentResultListener,
    ActivityResultCallback<Any?>,
    ac,
    VideoSurface.OnSetSurfaceListener,
    PreloadListener,
    DownloadConfirmListener,
    EventSource.Factory,
    EventListener.Factory,
    DJXSdk.StartListener {

    /**
     * Every call gets the same listener instance from target, and the call argument is never read.
     */
    override fun create(call: Call): EventListener = target as EventListener

    /**
     * Target must be a call factory from the SDK's network package, and the request and listener
     * pass through unchanged.
     */
    override fun newEventSource(
        request: Request,
        listener: EventSourceListener
    ): EventSource = EventSources.a(
        target as com.bytedance.sdk.djx.net.k3.Call.Factory,
        request,
        listener
    )

    override fun onActivityResult(output: Any?) {
        val result = output as ActivityResult
        // Any other result code, such as a cancel, leaves the target activity open and unchanged.
        if (result.resultCode == Activity.RESULT_OK) {
            // New user logged in: close the switch screen
            AppLogger.logger.setLogTag("UserSwitch")
            CompositeHandler.logInfo()
            val activity = target as Activity
            // Marking the target RESULT_OK before finishing lets whatever launched it see the
            // switch as successful.
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }

    override fun onAdClick(clicked: Boolean, ad: com.sigmob.sdk.base.a_2?) {
        com.sigmob.sdk.newInterstitial.i_2.v(
            target as com.sigmob.sdk.newInterstitial.i_2,
            clicked,
            ad
        )
    }

    override fun onDownloadConfirm(
        activity: Activity?,
        scenes: Int,
        infoUrl: String?,
        callBack: DownloadConfirmCallBack?
    ) {
        GDTInterstitialAdapter.g(
            target as GDTInterstitialAdapter,
            activity,
            scenes,
            infoUrl,
            callBack
        )
    }

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        val fragment = target as CardListFragment
        // Reloading only when resumed avoids work on a list that is not in front; otherwise the
        // flag records that a reload is still owed.
        if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            fragment.loadFirstPage()
        } else {
            fragment.needsReload = true
        }
        // parentFragmentManager throws IllegalStateException when the fragment is not attached,
        // and dropping the exception keeps a detached fragment from crashing here.
        try {
            fragment.parentFragmentManager.clearFragmentResult("qr_shown")
        } catch (e: Exception) { }
    }

    override fun onResult(code: Int, message: String?) {
        // For example, type 9 routes to the StrategyManager target, while any other value,
        // including 0, treats target as a StrategyPreload.
        when (type) {
            9 -> {
                StrategyManager.e(
                    target as StrategyManager,
                    code,
                    message
                )
            }
            else -> {
                StrategyPreload.a(
                    target as StrategyPreload,
                    code,
                    message
                )
            }
        }
    }

    /**
     * The int from the engine call is returned as is to the surface listener.
     */
    override fun onSetSurface(
        videoSurface: VideoSurface?,
        surface: Surface?
    ): Int = TTVideoEngineImpl.g(
        target as TTVideoEngineImpl,
        videoSurface,
        surface
    )

    override fun onStartComplete(success: Boolean, message: String?, error: DJXError?) {
        // The unchecked cast accepts a null target, which is passed on as a null callback.
        DramaManager.onSdkStartResult(
            target as ((Boolean, String?) -> Unit)?,
            success,
            message,
            error
        )
    }

}
