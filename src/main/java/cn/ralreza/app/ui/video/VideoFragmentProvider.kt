/*
 * Hosts the short video home tab: a state view shows loading until onSdkReady puts the SDK's draw
 * feed fragment into video_container, and a reward entrance controller runs beside the feed.
 * onSdkReady is public and returns early when there is no view. Resume, pause and hide events all
 * feed the reward controller, and view teardown drops every view-bound reference so the next view
 * starts fresh.
 */
package cn.ralreza.app.ui.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.video.VideoHomeAdListener
import app.video.VideoHomeDrawListener
import app.video.VideoRewardEntranceController
import app.video.checkVideoHomeAd
import cn.ralreza.app.R
import cn.ralreza.app.ui.common.StateView
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPWidgetDrawParams
import com.bytedance.sdk.dp.IDPWidget
import kotlinx.coroutines.launch

class VideoFragmentProvider {
    /** 短视频首页：SDK 启动后放入 Draw 信息流，右侧为激励广告入口 */
    class VideoHomeFragment : Fragment() {

        @JvmField
        var stateView: StateView? = null
        var rewardEntrance: VideoRewardEntranceController? = null
        var widget: IDPWidget? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_video_home, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            stateView = view.findViewById(R.id.video_state_view)
            rewardEntrance = VideoRewardEntranceController(
                this, viewLifecycleOwner,
                view.findViewById(R.id.iv_reward_gif),
                view.findViewById(R.id.iv_reward_static),
                view.findViewById(R.id.tv_reward_countdown)
            )
            stateView?.showLoading("短视频加载中...")
            loadVideoHome()
        }

        fun loadVideoHome() {
            // Runs in the fragment's lifecycleScope, so the check outlives a destroyed view; the
            // null-view guard in onSdkReady covers that gap.
            lifecycleScope.launch { checkVideoHomeAd() }
        }

        /** SDK 已启动：首次创建信息流，之后刷新 */
        fun onSdkReady() {
            if (view == null) return
            val current = widget
            if (current == null) {
                val draw = DPSdk.factory().createDraw(
                    DPWidgetDrawParams.obtain().listener(VideoHomeDrawListener(this)).adListener(VideoHomeAdListener())
                )
                widget = draw
                // commitNowAllowingStateLoss attaches the feed at once and does not throw if the
                // host has already saved its state.
                childFragmentManager.beginTransaction().replace(R.id.video_container, draw.fragment)
                    .commitNowAllowingStateLoss()
            } else {
                current.refresh()
            }
            stateView?.visibility = View.GONE
        }

        fun refresh() = onSdkReady()

        override fun onResume() {
            super.onResume()
            // MainActivity switches tabs with hide and show, so a hidden tab can still resume;
            // this check keeps the entrance off while the tab is hidden.
            if (!isHidden) rewardEntrance?.onTabShown()
        }

        override fun onPause() {
            super.onPause()
            onTabHidden()
        }

        override fun onHiddenChanged(hidden: Boolean) {
            super.onHiddenChanged(hidden)
            if (hidden) onTabHidden() else rewardEntrance?.onTabShown()
        }

        /** 不可见时停止倒计时，剩余时间留待再次显示 */
        private fun onTabHidden() {
            rewardEntrance?.apply {
                tabVisible = false
                countdownJob?.cancel()
                saveState()
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
            widget?.destroy()
            // Clearing widget makes the next onSdkReady after a new view build a fresh feed
            // instead of refreshing the destroyed one.
            widget = null
            stateView = null
            rewardEntrance = null
        }
    }
}
