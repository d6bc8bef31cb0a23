/*
 * Checks QrBitmapTask's bitmap cache. A repeated task with the same text, size and
 * error-correction level returns the same Bitmap instance. A different size, level or text gives a
 * new bitmap, even when two texts share a hashCode, and empty text is rejected with
 * IllegalArgumentException.
 */
package app.qrcode2

import android.graphics.Color
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.H
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.M
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QrBitmapTaskTest {
    @Test
    fun cachesByContentAndSizeAndRejectsEmptyContent() {
        val a = QrBitmapTask("NO.100001", 120, M).execute()
        assertEquals(120, a.width)
        assertEquals(Color.BLACK, a.getPixel(20, 20)) // centre of the top-left finder pattern
        // assertSame rather than assertEquals, because the cache must hand back the very same
        // instance.
        assertSame(a, QrBitmapTask("NO.100001", 120, M).execute())
        assertNotSame(a, QrBitmapTask("NO.100001", 160, M).execute())
        assertThrows(IllegalArgumentException::class.java) { QrBitmapTask("", 120, M).execute() }
    }

    @Test
    fun cacheKeepsLevelsAndEqualHashTextsApart() {
        val medium = QrBitmapTask("NO.100002", 120, M).execute()
        assertNotSame(medium, QrBitmapTask("NO.100002", 120, H).execute())
        // Checks the premise that both strings hash alike, so a cache keyed on hashCode alone
        // would confuse them.
        assertEquals("Aa".hashCode(), "BB".hashCode())
        assertNotSame(QrBitmapTask("Aa", 120, M).execute(), QrBitmapTask("BB", 120, M).execute())
    }
}
