package r2

import okhttp3.internal.readFieldOrNull

object ReflectionUtils {
    /** OkHttp's field lookup: [instance]'s class and superclasses, then its "delegate"; null when missing or not a [type]. */
    fun <T> readField(instance: Any, type: Class<T>, name: String): T? = readFieldOrNull(instance, type, name)
}
