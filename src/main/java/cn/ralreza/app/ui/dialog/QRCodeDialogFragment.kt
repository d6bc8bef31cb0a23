/*
 * Inflates the QR dialog layout, starts a QRCodeLoader for this fragment once the view exists, and
 * posts a fragment result when the dialog goes away.
 */
package cn.ralreza.app.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import app.qrcode.QRCodeLoader
import app.ui.callbacks.ActionRunnable
import cn.ralreza.app.databinding.DialogQrCodeBinding
import kotlinx.coroutines.launch

/** Shows the QR code of arg_qr_content; tells the card list "qr_shown" when it closes. */
class QRCodeDialogFragment : DialogFragment() {
    /**
     * This is a Lazy object rather than a delegate, so readers use qrContent.value; the cast
     * throws if the runnable yields anything other than a String.
     */
    val qrContent = lazy { ActionRunnable(3, this).invoke() as String }
    lateinit var binding: DialogQrCodeBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogQrCodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        lifecycleScope.launch { QRCodeLoader(this@QRCodeDialogFragment).load() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, including a cancel, so the result listener receives qr_result
        // true however the dialog closed.
        setFragmentResult("qr_shown", bundleOf("qr_result" to true))
    }
}
