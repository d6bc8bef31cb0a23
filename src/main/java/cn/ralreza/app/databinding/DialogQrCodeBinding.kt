/*
 * Holds the QR dialog's image and loading views; inflate requires a non-null parent whenever
 * attach is true, and otherwise only uses parent for layout params.
 */
package cn.ralreza.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.ralreza.app.R

class DialogQrCodeBinding(val root: View) {
    val qrImage: ImageView = root.findViewById(R.id.qr_image)
    val loading: View = root.findViewById(R.id.loading)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            DialogQrCodeBinding(inflater.inflate(R.layout.dialog_qr_code, parent, false).also { if (attach) parent!!.addView(it) })
    }
}
