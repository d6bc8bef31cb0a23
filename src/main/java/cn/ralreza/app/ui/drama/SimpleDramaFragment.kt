/*
 * Fragment that shows a drama home widget inside a full-screen FrameLayout it creates itself. If
 * DramaManager has already started, onViewCreated attaches the widget at once; otherwise it passes
 * the fragment and its view to a start callback. The widget's fragment is placed as a child
 * fragment and destroyed along with the view.
 */
package cn.ralreza.app.ui.drama

import app.drama.DramaAdListener
import app.drama.DramaStartCallback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import cn.ralreza.ad.drama.DramaManager

import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode
import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams

/**
 * 短剧首页容器，在短剧 SDK 启动成功后挂载短剧组件
 */
class SimpleDramaFragment : Fragment() {

    /**
     * Holds the created home widget; it is null before attachWidget runs and after onDestroyView.
     */
    var widget: IDJXWidget? = null

    fun attachWidget(container: ViewGroup) {
        val config = DJXDramaDetailConfig.obtain(
            DJXDramaUnlockAdMode.MODE_COMMON,
            3,
            DramaAdListener()
        )
        widget = DJXSdk.factory().createDramaHome(
            DJXWidgetDramaHomeParams.obtain(config).showBackBtn(false)
        )
        widget?.let { homeWidget ->
            val containerId = container.id.takeIf { it != View.NO_ID } ?: View.generateViewId().also {
                container.id = it
            }
            childFragmentManager.beginTransaction()
                .replace(containerId, homeWidget.getFragment())
                .commitNowAllowingStateLoss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FrameLayout(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The widget is only created once the SDK has started; otherwise the view is handed to the
        // start callback instead.
        if (!DramaManager.isStartSuccess()) {
            DramaManager.start(DramaStartCallback(this, view))
        } else {
            attachWidget(view as ViewGroup)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        widget?.destroy()
        widget = null
    }
}
