/*
 * Declares a single conversion from one untyped value to another.
 */
package converter

interface ResponseConverter {
    fun convert(value: Any?): Any?
}
