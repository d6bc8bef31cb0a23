/*
 * Times main-looper messages from the looper's log lines. MainLooperPrinter hands each line to the
 * printers it wraps and, while active, to its observers. MessageObserver keeps only begin and
 * finish lines and sends them to every registered SnapshotCallback. On finish, the callback adds a
 * record to the bounded history when the message ran past the threshold. The lateinit history must
 * be assigned before the first slow finish.
 */
package app.data

import android.os.Process
import android.os.SystemClock
import android.util.Printer
import com.apm.insight.nativecrash.NativeImpl
import org.json.JSONObject
import util.SystemInfo

/** State of the main-looper message being dispatched, and the slow ones kept in [history]. */
class ExitSnapshot {
    var error = 0
    var state = 0
    var thresholdMs = 0L
    var endTime = -1L
    var startTime = -1L
    var threadId = -1
    var startCpuTime = -1L
    var started = false
    var programId: String? = null
    lateinit var history: SnapshotHistory
    lateinit var callback: SnapshotCallback
}

class ExitSnapshotBuilder {
    var programId: String? = null
    var durationMs = 0L
    var cpuTimeMs = 0L
    var error = 0

    fun toJson(): JSONObject =
        JSONObject().put("program_id", programId).put("duration", durationMs).put("cpu_time", cpuTimeMs)
            .put("error", error)
}

class SnapshotHistory {
    lateinit var items: MutableList<ExitSnapshotBuilder>
    var capacity = 0

    @Synchronized
    fun add(item: ExitSnapshotBuilder) {
        items.add(item)
        // Keeps at most capacity items by dropping the oldest; with capacity 3, a fourth add
        // removes the first item.
        if (items.size > capacity) items.removeAt(0)
    }

    @Synchronized
    fun toList(): List<Any?> = ArrayList(items)
}

/** Times each message; one slower than the threshold goes into the history. */
class SnapshotCallback(private val snap: ExitSnapshot) {
    fun onMessage(begin: Boolean, text: String) {
        val now = SystemClock.uptimeMillis()
        if (begin) {
            snap.startTime = now
            snap.programId = text
            snap.threadId = Process.myTid()
            // If the native call throws, the start CPU time becomes 0 instead of the exception
            // reaching the looper.
            snap.startCpuTime = runCatching { NativeImpl.n(snap.threadId) * SystemInfo.msPerTick() }.getOrDefault(0L)
        } else {
            snap.endTime = now
            // The comparison is strict: with thresholdMs 100, a 100 ms message is not recorded,
            // but a 101 ms one is.
            if (now - snap.startTime > snap.thresholdMs) {
                snap.history.add(ExitSnapshotBuilder().also {
                    it.programId = snap.programId
                    it.durationMs = now - snap.startTime
                    it.error = snap.error
                })
            }
        }
    }
}

object MessageDispatch {
    @JvmField var installed = false
    @JvmField var observer: MessageObserver? = null
    @JvmField val callbacks = ArrayList<SnapshotCallback>()
}

/** Turns the looper's dispatch lines into begin/end calls on every callback. */
class MessageObserver {
    fun onMessage(text: String) {
        val begin = text.startsWith(">>>>> Dispatching")
        if (!begin && !text.startsWith("<<<<< Finished")) return
        // The list is copied under its lock and the callbacks run outside it, so a callback can
        // change the list without a concurrent-modification error.
        synchronized(MessageDispatch.callbacks) { MessageDispatch.callbacks.toList() }.forEach { it.onMessage(begin, text) }
    }
}

/** The main looper's printer: passes each line to the printers it replaced, then to the observers. */
class MainLooperPrinter : Printer {
    lateinit var printers: MutableList<Printer>
    lateinit var observers: MutableList<MessageObserver>
    var active = false

    override fun println(x: String) {
        printers.forEach { it.println(x) }
        if (active) observers.forEach { it.onMessage(x) }
    }
}
