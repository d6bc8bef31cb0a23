package converter

interface ResponseConverter {
    fun convert(o: Any?): Any?
}
