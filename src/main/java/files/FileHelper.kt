/*
 * Wraps java.io.File for reading, writing and deleting text files, and builds the crash directory
 * under the JVM temp dir.
 */
package files

import java.io.File

object FileHelper {
    /**
     * trim drops surrounding whitespace, such as a trailing newline.
     */
    fun readText(path: String) = File(path).readText().trim()

    fun writeText(file: File, text: String, append: Boolean) {
        // Missing parent directories are created first, so a write to a fresh path does not fail.
        file.parentFile?.mkdirs()
        if (append) file.appendText(text) else file.writeText(text)
    }

    fun delete(file: File) = file.delete()

    /** The directory crash files go to. */
    fun targetPath(): String = File(System.getProperty("java.io.tmpdir"), "npth").path

    fun prepare(path: String) = File(path).mkdirs()
}
