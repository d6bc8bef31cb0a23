/*
 * Lays out a coupon card at 600 by 200 pixels and draws it onto a canvas recorded by Robolectric.
 * It checks the colour of the first drawn path and the two circles drawn at the stub edge.
 */
package cn.ralreza.app.ui.cardwallet

import android.graphics.Canvas
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyCanvas

@RunWith(RobolectricTestRunner::class)
class CouponCardLayoutTest {
    @Test
    fun drawsTheStubAndClearsAHoleAtEachEndOfItsEdge() {
        val card = CouponCardLayout(ApplicationProvider.getApplicationContext(), null)
        val density = card.resources.displayMetrics.density
        card.layout(0, 0, 600, 200)
        val canvas = Canvas()
        card.draw(canvas)
        val drawn = Shadow.extract<ShadowLegacyCanvas>(canvas)
        // The first drawn path is painted #F6B494.
        assertEquals(Color.parseColor("#F6B494"), drawn.getDrawnPathPaint(0).color)
        // Exactly two circles are drawn, one centred on the top edge and one on the bottom edge,
        // at 120 dp from the left with an 8 dp radius. On a density of 2 that is x = 240 px and
        // radius 16 px.
        assertEquals(2, drawn.circlePaintHistoryCount)
        for ((i, y) in listOf(0f, 200f).withIndex()) {
            val hole = drawn.getDrawnCircle(i)
            assertEquals(120 * density, hole.centerX, 0.01f)
            assertEquals(y, hole.centerY, 0.01f)
            assertEquals(8 * density, hole.radius, 0.01f)
        }
    }
}
