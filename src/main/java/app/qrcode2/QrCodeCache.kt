/*
 * Keeps one shared ZXing QR writer and an LRU cache of rendered bitmaps, and turns a string into a
 * size-by-size black-and-white bitmap. Encoding produces a bit matrix, which is then copied into
 * the bitmap pixel by pixel; QrBitmapTask decides when to call the encoder and when to reuse a
 * cached bitmap.
 */
package app.qrcode2

import android.graphics.Bitmap
import android.graphics.Color
import android.util.LruCache
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

// 二维码缓存
object QrCodeCache {
    val writer = QRCodeWriter()

    /**
     * With LruCache's default sizeOf of 1 per entry, the limit is 20 bitmaps, not bytes; adding a
     * 21st evicts the least recently used one.
     */
    val bitmapCache = LruCache<String, Bitmap>(20)
    /**
     * 创建二维码位图
     */
    fun createQrBitmap(content: String, size: Int, errorCorrectionLevel: ErrorCorrectionLevel): Bitmap {
        val hints = hashMapOf<EncodeHintType, Any>(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.ERROR_CORRECTION to errorCorrectionLevel,
            EncodeHintType.MARGIN to 1 // 边距为1
        )

        val bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size, hints)

        // RGB_565 uses 2 bytes per pixel and has no alpha; a set matrix cell becomes a black pixel
        // and a clear cell a white one.
        return Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565).apply {
            for (x in 0 until size) {
                for (y in 0 until size) {
                    setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
                }
            }
        }
    }
}
