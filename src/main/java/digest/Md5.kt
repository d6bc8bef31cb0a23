/*
 * Hashes a string with MD5 and renders the digest as lowercase hex.
 */
package digest

import java.security.MessageDigest

object Md5 {
    fun md5Hex(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
