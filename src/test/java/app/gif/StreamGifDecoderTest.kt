/*
 * Checks that StreamGifDecoder, built from the header parsers, a ByteBufferGifDecoder and the
 * array pool that decoder also uses, accepts a stream only when its header is a GIF and animation
 * is not disabled in the Options. It also checks that decoding yields a GifDrawable, the type the
 * wrapped decoder produces. The same parser list and pool instance are given to both decoders.
 */
package app.gif

import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder
import com.bumptech.glide.load.resource.gif.GifDrawable
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StreamGifDecoderTest {
    /**
     * The fixed encoded images are decoded once per test instance, and inputStream() wraps them in
     * a fresh stream on each call, so every handles or decode check reads from the first byte.
     */
    private val gif = Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==")
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=")

    @Test
    fun handlesGifOnlyAndDecodesThroughWrappedDecoder() {
        val parsers = arrayListOf<ImageHeaderParser>(DefaultImageHeaderParser())
        val pool = LruArrayPool()
        val wrapped = ByteBufferGifDecoder(RuntimeEnvironment.getApplication(), parsers, BitmapPoolAdapter(), pool)
        val decoder = StreamGifDecoder(parsers, wrapped, pool)
        val options = Options()
        assertTrue(decoder.handles(gif.inputStream(), options))
        assertFalse(decoder.handles(png.inputStream(), options))
        // A new Options with GifOptions.disableAnimation set to true rejects the same bytes that
        // passed two lines above, so here the flag decides, not the format.
        assertFalse(decoder.handles(gif.inputStream(), Options().set(GifOptions.disableAnimation, true)))

        // decode may return null, hence the !!, and get() unwraps the resource; width 1 and one
        // frame are what the test expects from these bytes.
        val drawable = decoder.decode(gif.inputStream(), 1, 1, options)!!.get() as GifDrawable
        assertEquals(1, drawable.intrinsicWidth)
        assertEquals(1, drawable.frameCount)
    }
}
