/*
 * Draws a coupon-shaped background under this layout's children: a white rounded card, a coloured
 * left stub with a zigzag right edge, and two half-circle holes at the top and bottom of the
 * divider. All shapes are drawn in dispatchDraw into an offscreen layer. There the CLEAR-mode hole
 * paint erases pixels of the card and stub, leaving transparency. The layer is restored before the
 * children are drawn, so the children appear on top and are not cut by the holes.
 */
package cn.ralreza.app.ui.cardwallet

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class CouponCardLayout(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs, 0) {

    private val stubWidth = dpToPx(120)
    private val holeRadius = dpToPx(8)
    /**
     * Half a dp. At density 2.0, this gives 2 / 2 = 1 px of notch depth.
     */
    private val notchDepth = dpToPx(1) / 2
    /**
     * Height of each zigzag band. At density 3.0, each band is 9 px high.
     */
    private val notchSpacing = dpToPx(3)
    private val cornerRadius = dpToPx(8)

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    private val stubPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#F6B494")
        style = Paint.Style.FILL
    }

    private val holePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.TRANSPARENT
        style = Paint.Style.FILL
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    init {
        setWillNotDraw(false)
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    private fun dpToPx(dp: Int) = dp * context.resources.displayMetrics.density

    override fun dispatchDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()

        // The offscreen layer makes the CLEAR holes erase only what was drawn into it before it is
        // composited on restore.
        val saveCount = canvas.saveLayer(0f, 0f, w, h, null)

        canvas.drawRoundRect(0f, 0f, w, h, cornerRadius, cornerRadius, bgPaint)

        // Left stub with rounded left corners and a jagged right edge
        val stubCorner = dpToPx(5)
        val stubPath = Path()
        // Starts to the right of the top-left corner so the arc added at the end meets it.
        stubPath.moveTo(stubCorner, 0f)
        stubPath.lineTo(stubWidth, 0f)
        var y = 0f
        var notchIn = true
        // Alternates bands between x = stubWidth + notchDepth and x = stubWidth, and the last band
        // is cut off at h. Example: h = 20 with 9 px spacing gives bands 0–9 out, 9–18 in and
        // 18–20 out. When h is 0, no band is added.
        while (y < h) {
            val ny = (y + notchSpacing).coerceAtMost(h)
            if (notchIn) {
                stubPath.lineTo(stubWidth + notchDepth, y)
                stubPath.lineTo(stubWidth + notchDepth, ny)
            } else {
                stubPath.lineTo(stubWidth, y)
                stubPath.lineTo(stubWidth, ny)
            }
            notchIn = !notchIn
            y = ny
        }
        stubPath.lineTo(stubCorner, h)
        // A 90° sweep from 90° rounds the bottom-left corner; the next arc, from 180°, rounds the
        // top-left corner back to the start.
        stubPath.arcTo(RectF(0f, h - stubCorner * 2, stubCorner * 2, h), 90f, 90f, false)
        stubPath.lineTo(0f, stubCorner)
        stubPath.arcTo(RectF(0f, 0f, stubCorner * 2, stubCorner * 2), 180f, 90f, false)
        stubPath.close()
        canvas.drawPath(stubPath, stubPaint)

        // Punch half-circle holes at the top and bottom of the divider
        canvas.drawCircle(stubWidth, 0f, holeRadius, holePaint)
        canvas.drawCircle(stubWidth, h, holeRadius, holePaint)

        canvas.restoreToCount(saveCount)

        // Runs after restoreToCount, so the children are drawn outside the erased layer.
        super.dispatchDraw(canvas)
    }
}
