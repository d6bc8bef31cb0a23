package app.image.transcode

import android.graphics.Bitmap
import com.bumptech.glide.load.Options
import engine.Resource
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
        val source = object : Resource {
            override fun get() = bitmap
            override fun recycle() = bitmap.recycle()
        }
        val bytes = BitmapCompressor().transcode(source, Options()).get() as ByteArray
        assertEquals(0xFF, bytes[0].toInt() and 0xFF)
        assertEquals(0xD8, bytes[1].toInt() and 0xFF)
        assertTrue(bitmap.isRecycled)
    }
}
