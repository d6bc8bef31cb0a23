/*
 * Compresses a Glide Bitmap resource into an in-memory byte array, using the stored format and
 * quality. One payload field holds either a compress format or a list, so transcode needs the
 * no-argument constructor and hasNext needs the list constructor.
 */
package app.image.transcode

import android.graphics.Bitmap
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.bytes.BytesResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import java.io.ByteArrayOutputStream
import java.io.Serializable

/**
 * 质量压缩（Bitmap -> JPEG byte[]）
 */
class BitmapCompressor :ResourceTranscoder<Bitmap, ByteArray>{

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
        // Reads quality as an index into the list, counting up from its default of 0.
        return quality < (payload as ArrayList<*>).size
    }

    override fun transcode(resource: Resource<Bitmap>, options: Options): Resource<ByteArray> {
        val outputStream = ByteArrayOutputStream()
        resource.get().compress(payload as Bitmap.CompressFormat, quality, outputStream)
        // The bitmap resource is released right after its bytes are written, so the caller must
        // not use it again.
        resource.recycle()
        return BytesResource(outputStream.toByteArray())
    }
}
