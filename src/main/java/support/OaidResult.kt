package support

class OaidResult {
    var oaid: String? = null
}

/** A pending step of [kind] on [target]. */
class Operation(val kind: Int, val target: Any?)
