/*
 * Declares a byte-level reader contract and the end-of-file error its readers throw.
 */
package imageheader

import java.io.IOException

interface ByteReader {
    fun skip(n: Long): Long
    fun readUInt16(): Int
    fun readUInt8(): Short
    fun readBytes(limit: Int, buffer: ByteArray): Int

    class EndOfFileException : IOException("Unexpectedly reached end of a file")
}
