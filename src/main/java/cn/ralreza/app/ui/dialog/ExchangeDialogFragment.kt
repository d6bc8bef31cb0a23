/*
 * Builds a two-button confirmation dialog from its arguments and reports the user's choice through
 * callback fields that the caller sets.
 */
package cn.ralreza.app.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** Asks to confirm spending product_name's required_points; confirming runs [onExchange]. */
class ExchangeDialogFragment : DialogFragment() {
    /**
     * These are plain fields and are not restored, so a dialog recreated by the system runs
     * nothing on confirm until onExchange is set again.
     */
    var onExchange: (() -> Unit)? = null
    var onExchangeSuccess: () -> Unit = {}
    var onExchangeFailure: () -> Unit = {}
    var onExchangeCancel: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString("product_name"))
            .setMessage("确认使用${args.getLong("required_points")}积分兑换？")
            .setPositiveButton("确认兑换") { _, _ -> onExchange?.invoke() }
            .setNegativeButton("取消") { _, _ -> onExchangeCancel() }
            .create()
    }

    /**
     * Back presses and outside touches arrive here; the negative button dismisses without
     * cancelling, so onExchangeCancel runs once on either path.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onExchangeCancel()
    }
}
