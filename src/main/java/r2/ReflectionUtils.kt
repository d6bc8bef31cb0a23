package r2

object ReflectionUtils {
    /**
     * The value of field [name] declared on [instance]'s class or a superclass, or on its "delegate"
     * field's value; null when missing or not a [type].
     */
    fun <T> readField(instance: Any, type: Class<T>, name: String): T? {
        var c: Class<*>? = instance.javaClass
        while (c != null && c != Any::class.java) {
            try {
                val value = c.getDeclaredField(name).apply { isAccessible = true }.get(instance)
                return if (type.isInstance(value)) type.cast(value) else null
            } catch (e: NoSuchFieldException) {
            }
            c = c.superclass
        }
        if (name != "delegate") {
            val delegate = readField(instance, Any::class.java, "delegate")
            if (delegate != null) return readField(delegate, type, name)
        }
        return null
    }
}
