/*
 * Declares a contract for writing data to a file, reporting success as a Boolean.
 */
package encoder

import java.io.File

class EncodeOptions

interface DataEncoder {
    fun encode(data: Any?, file: File?, options: EncodeOptions?): Boolean
}
