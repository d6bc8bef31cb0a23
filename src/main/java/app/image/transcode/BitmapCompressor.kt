package app.image.transcode

import android.graphics.Bitmap
import com.bumptech.glide.load.Options
import engine.Resource
import bytes.ByteArrayResource
import java.io.ByteArrayOutputStream
import java.io.Serializable

/**
 * 质量压缩（Bitmap -> JPEG byte[]）
 */
class BitmapCompressor :ImageTranscoder{

    /**
     * Holds a JPEG format or a list, depending on the constructor.
     */
    val payload: Serializable
    var quality: Int = 0

    constructor(){
        payload = Bitmap.CompressFormat.JPEG
        quality = 100
    }

    /** 列表模式：payload 为列表，quality 作为当前下标 */
    constructor(routes: ArrayList<*>){
        payload=routes
    }

    fun hasNext(): Boolean {
        return quality < (payload as ArrayList<*>).size
    }

    override fun transcode(resource: Resource, options: Options): Resource {
        val outputStream = ByteArrayOutputStream()
        (resource.get() as Bitmap).compress(payload as Bitmap.CompressFormat, quality, outputStream)
        // The source bitmap resource is recycled and must not be reused.
        resource.recycle()
        return ByteArrayResource(outputStream.toByteArray())
    }
}
