package util

import java.io.Closeable
import org.json.JSONArray

object IoUtils {
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (t: Throwable) {
        }
    }

    /** The last [lines] logcat lines of process [pid]; empty when logcat cannot be run. */
    fun readLogcat(lines: Long, pid: Int): JSONArray {
        val out = JSONArray()
        runCatching {
            Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-t", lines.toString(), "--pid=$pid"))
                .inputStream.bufferedReader().useLines { it.forEach(out::put) }
        }
        return out
    }
}
