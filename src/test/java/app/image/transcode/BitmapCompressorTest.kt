/*
 * Checks that BitmapCompressor turns a bitmap resource into JPEG bytes and recycles the source
 * once it is done.
 */
package app.image.transcode

import android.graphics.Bitmap
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BitmapCompressorTest {
    @Test
    fun compressesToJpegAndRecyclesSource() {
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        val source = BitmapResource(bitmap, BitmapPoolAdapter()) // recycling puts the bitmap in a pool that frees it
        val bytes = BitmapCompressor().transcode(source, Options()).get()
        // Masking with 0xFF turns the signed Kotlin byte into the range 0 to 255, so the first two
        // bytes can be compared to the JPEG start-of-image marker FF D8.
        assertEquals(0xFF, bytes[0].toInt() and 0xFF)
        assertEquals(0xD8, bytes[1].toInt() and 0xFF)
        // isRecycled becomes true only after transcode has recycled its source resource, so this
        // shows the compressor releases its input.
        assertTrue(bitmap.isRecycled)
    }
}
