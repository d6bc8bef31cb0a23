/*
 * Builds a square QR code bitmap for given content, size and error-correction level. It holds the
 * QrCodeCache lock for the whole call, so the checks, the cache lookup, any encoding on a miss and
 * the store all happen together.
 */
package app.qrcode2

import android.graphics.Bitmap
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

class QrBitmapTask(
    val content: String, val size: Int, val errorCorrectionLevel: ErrorCorrectionLevel
) {
    // 使用缓存
    fun execute(): Bitmap {
        return synchronized(QrCodeCache) {
            // 验证输入参数
            require(content.isNotEmpty()) { "二维码内容不能为空" }
            require(size > 0) { "二维码尺寸必须大于 0" }

            // 检查缓存
            val cacheKey = "$content-$size-$errorCorrectionLevel"
            QrCodeCache.bitmapCache[cacheKey] ?: QrCodeCache.createQrBitmap(
                content, size, errorCorrectionLevel
            ).also {
                QrCodeCache.bitmapCache.put(cacheKey, it)
            }
        }
    }
}
