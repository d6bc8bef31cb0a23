/*
 * Implements several single-method callback interfaces in one class. The mode given at
 * construction picks the variant only in getInterpolation, onReady and onAddExtra. The tab labels,
 * corner-size handling, length counter, settings load and onUpdate ignore mode and hold no state
 * of their own.
 */
package app.ui.callbacks

import android.text.Editable

import androidx.constraintlayout.core.state.Interpolator
import androidx.constraintlayout.core.state.Transition

import com.bytedance.sdk.djx.setting.ILoadSettingCallback
import com.bytedance.sdk.djx.setting.SettingsHelper
import com.google.android.material.shape.AbsoluteCornerSize
import com.google.android.material.shape.ClampedCornerSize
import com.google.android.material.shape.CornerSize
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textfield.TextInputLayout
import com.sigmob.sdk.Sigmob
import com.sigmob.sdk.base.common.ae
import com.sigmob.sdk.base.common.u
import com.sigmob.sdk.base.o_2
import com.sigmob.sdk.mraid.v
import com.sigmob.sdk.nativead.z_2
import com.windmill.sdk.strategy.s_2

// One implementation for several single-method callbacks; mode picks the variant where there are several.
class ConfigCallbackDispatcher(
    val mode: Int
) : TabLayoutMediator.TabConfigurationStrategy,
    Interpolator,
    ILoadSettingCallback,
    ShapeAppearanceModel.CornerSizeUnaryOperator,
    TextInputLayout.LengthCounter,
    ae.a_2,
    o_2.a_2,
    com.sigmob.sdk.mraid.h_2.b,
    com.windmill.sdk.utils.k_2.a_2 {

    /**
     * Position 0 is labelled as unused and 1 as used. Any other position gets an empty label
     * rather than an error.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = when (position) {
            0 -> "未使用"
            1 -> "已使用"
            else -> ""
        }
    }

    /**
     * Modes 1–6 each pick their own curve. Any other mode, including 0, falls back to
     * ease-in-out (type 0).
     */
    override fun getInterpolation(fraction: Float): Float =
        Transition.getInterpolator(if (mode in 1..6) mode else 0, null).getInterpolation(fraction)

    /**
     * Only absolute sizes are wrapped so that they get clamped. Any other CornerSize, including
     * one that is already clamped, is returned unchanged.
     */
    override fun apply(cornerSize: CornerSize): CornerSize {
        return if (cornerSize is AbsoluteCornerSize) ClampedCornerSize.createFromCornerSize(cornerSize) else cornerSize
    }

    /**
     * A null editable counts as zero characters instead of throwing.
     */
    override fun countLength(editable: Editable?): Int {
        return editable?.length ?: 0
    }

    override fun loadSettingCfg() {
        SettingsHelper.a()
    }

    override fun onReady(view: v, unit: u) {
        // Mode 13 takes one call and every other mode takes the other. Both receive the same view
        // and unit.
        when (mode) {
            13 -> z_2.u(view, unit)
            else -> z_2.p(view, unit)
        }
    }

    override fun onAddExtra(extra: Any?) {
        // Modes 11, 15 and 16 each route extra to their own call. Every other mode, including 0,
        // falls to the default branch.
        when (mode) {
            11 -> Sigmob.c(extra)
            15 -> com.sigmob.sdk.splash.f_2.p(extra)
            16 -> s_2.c(extra)
            else -> s_2.d(extra)
        }
    }

    override fun onUpdate(enabled: Boolean) {
        Sigmob.g(enabled)
    }
}
