/*
 * Renders the dialog's QR content into a bitmap off the main thread and sets it on the dialog's
 * image view, dismissing the dialog if anything fails. The loading indicator is hidden in every
 * outcome, including cancellation.
 */
package app.qrcode

import android.view.View
import app.data.CrashHandler
import app.qrcode2.QrCodeCache
import logging.AppLogger
import cn.ralreza.app.ui.dialog.QRCodeDialogFragment
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

class QRCodeLoader(private val fragment: QRCodeDialogFragment) {

    suspend fun load() {
        try {
            val content = fragment.qrContent.value
            val context = fragment.requireContext()

            // 155dp converted to pixels, rounded
            val sizePx = (155.0f * context.resources.displayMetrics.density + 0.5f).toInt()

            // Bitmap generation runs on Dispatchers.Default at error correction level H, the
            // highest one.
            val qrBitmap = withContext(Dispatchers.Default) {
                QrCodeCache.createQrBitmap(
                    content = content,
                    size = sizePx,
                    errorCorrectionLevel = ErrorCorrectionLevel.H
                )
            }

            fragment.binding.qrImage.setImageBitmap(qrBitmap)

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.instance.tag("QRCodeDialog")
            CrashHandler.recordException()
            fragment.dismissAllowingStateLoss()
        } finally {
            fragment.binding.loading.visibility = View.GONE
        }
    }
}
