/*
 * Shows short toasts, or a long one through showLong. showToast, showSuccess, showError and
 * showLoading are aliases of show with no styling of their own.
 */
package toast

import android.content.Context
import android.widget.Toast

object ToastUtils {
    fun show(context: Context, msg: String) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    fun showLong(context: Context, msg: String) = Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    fun showToast(context: Context, msg: String) = show(context, msg)
    fun showSuccess(context: Context, msg: String) = show(context, msg)
    fun showError(context: Context, msg: String) = show(context, msg)
    fun showLoading(context: Context, msg: String) = show(context, msg)
}
