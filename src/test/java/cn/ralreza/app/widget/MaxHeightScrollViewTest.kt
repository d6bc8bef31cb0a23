/*
 * Checks that MaxHeightScrollView takes its maxHeight from a scrollMaxHeight or scrollMaxRatio
 * attribute, or otherwise from a default ratio of the screen height. It also checks that measuring
 * caps the view at that height. view() builds the view from an attribute set holding one
 * attribute.
 */
package cn.ralreza.app.widget

import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup.LayoutParams
import cn.ralreza.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MaxHeightScrollViewTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun view(attr: Int, value: String) =
        MaxHeightScrollView(app, Robolectric.buildAttributeSet().addAttribute(attr, value).build())

    @Test
    fun capsHeightByAttributeOrRatio() {
        val screen = app.resources.displayMetrics.heightPixels
        // A ratio of 0.5 gives half the display height, truncated to Int. With no attributes at
        // all, the view uses 0.7 of the display height.
        assertEquals((screen * 0.5f).toInt(), view(R.attr.scrollMaxRatio, "0.5").maxHeight)
        assertEquals((screen * 0.7f).toInt(), MaxHeightScrollView(app, null).maxHeight)

        val v = view(R.attr.scrollMaxHeight, "100px")
        assertEquals(100, v.maxHeight)
        // The 5000 px child exceeds the 100 px cap. An exact 2000 spec and an unspecified spec
        // both measure 100, while an exact 60, below the cap, measures 60.
        v.addView(View(app).apply { minimumHeight = 5000 }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val width = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY)
        v.measure(width, MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY))
        assertEquals(100, v.measuredHeight)
        v.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        assertEquals(100, v.measuredHeight)
        v.measure(width, MeasureSpec.makeMeasureSpec(60, MeasureSpec.EXACTLY))
        assertEquals(60, v.measuredHeight)
    }
}
