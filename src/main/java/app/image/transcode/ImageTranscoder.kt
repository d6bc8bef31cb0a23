package app.image.transcode

import com.bumptech.glide.load.Options
import engine.Resource

interface ImageTranscoder {
    fun transcode(resource: Resource, options: Options): Resource
}
