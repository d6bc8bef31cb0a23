package engine

/** A value held until [recycle] frees it. */
interface Resource {
    fun get(): Any
    fun recycle()
}
