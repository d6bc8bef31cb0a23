/*
 * Carries one mutable OAID string, which is null until set.
 */
package support

class OaidResult {
    var oaid: String? = null
}
