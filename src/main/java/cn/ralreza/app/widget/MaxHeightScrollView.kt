/*
 * Caps a ScrollView's height. The cap is fixed at construction from an explicit pixel dimension
 * attribute or, failing that, a ratio of the screen height that defaults to 0.7. Each measure pass
 * clamps the parent's height spec to the cap before the normal ScrollView measuring runs, and
 * fill-viewport is turned on so shorter content still stretches to the measured height.
 */
package cn.ralreza.app.widget

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.widget.ScrollView

import cn.ralreza.app.R

/**
 * 最大高度滚动视图
 * 限制内容高度不超过一定比例
 */
class MaxHeightScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs, 0) {
    
    /**
     * Set once in init and never recomputed, so later screen-size changes do not move the cap.
     */
    @JvmField
    val maxHeight: Int
    
    init {
        val displayMetrics: DisplayMetrics = resources.displayMetrics
        var heightRatio = 0.7f
        var maxHeightPx = -1

        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView)
            heightRatio = typedArray.getFloat(
                R.styleable.MaxHeightScrollView_scrollMaxRatio,
                0.7f
            )
            maxHeightPx = typedArray.getDimensionPixelSize(
                R.styleable.MaxHeightScrollView_scrollMaxHeight,
                -1
            )
            typedArray.recycle()
        }
        
        // 计算最大高度（像素）
        maxHeight = if (maxHeightPx > 0) {
            // A positive explicit height wins. A value of 0 or the -1 default falls to the ratio:
            // for example, a 2000 px screen times 0.7 gives 1400.
            maxHeightPx
        } else {
            (displayMetrics.heightPixels * heightRatio).toInt()
        }
        
        // 填充视口
        isFillViewport = true
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        // A size of 0 makes the cap itself the height.
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        
        // 计算最终高度
        val finalHeight = if (heightSize > 0) {
            // 如果有明确的高度限制，取较小值
            minOf(heightSize, maxHeight)
        } else {
            // 如果没有明确限制，使用最大高度
            maxHeight
        }
        
        // 重新创建测量规格
        val finalHeightSpec = View.MeasureSpec.makeMeasureSpec(
            finalHeight, 
            if (heightMode == View.MeasureSpec.EXACTLY && heightSize <= maxHeight) {
                // EXACTLY is kept only when the parent's exact size fits under the cap. EXACTLY
                // 1600 with a cap of 1400 becomes AT_MOST 1400, which lets the content be shorter.
                View.MeasureSpec.EXACTLY
            } else {
                View.MeasureSpec.AT_MOST
            }
        )
        
        super.onMeasure(widthMeasureSpec, finalHeightSpec)
    }
}
