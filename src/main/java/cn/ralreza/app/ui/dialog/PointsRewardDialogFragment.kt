/*
 * Shows a reward dialog with a points figure and a close button; newInstance stores the points
 * under "points" before the fragment is added.
 */
package cn.ralreza.app.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.ui.callbacks.ActionRunnable
import app.ui.callbacks.ViewClickDispatcher
import cn.ralreza.app.R

/** 短视频奖励弹窗：展示本次获得的积分 */
class PointsRewardDialogFragment : DialogFragment() {

    /**
     * The value is produced once, on its first read in onCreateView, and reused after that.
     */
    private val points by lazy(ActionRunnable(2, this))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_points_reward, container, false).apply {
            findViewById<TextView>(R.id.tv_reward_points).text = "+$points"
            // Inside apply, this is the inflated view, hence the qualified reference to the
            // fragment.
            findViewById<View>(R.id.btn_reward_close).setOnClickListener(ViewClickDispatcher(2, this@PointsRewardDialogFragment))
        }

    companion object {
        fun newInstance(points: Int) = PointsRewardDialogFragment().apply { arguments = bundleOf("points" to points) }
    }
}
