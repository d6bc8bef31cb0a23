/*
 * Reads the screen's width and height in pixels from the context's display metrics.
 */
package G1

import android.content.Context

object ScreenUtils {
    fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels
    fun getScreenHeight(context: Context) = context.resources.displayMetrics.heightPixels
}
