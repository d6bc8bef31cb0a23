package bytes

import engine.Resource

class ByteArrayResource(private val bytes: ByteArray) : Resource {
    override fun get() = bytes

    override fun recycle() {}
}
