/*
 * Gives one class many roles, picked by the constructor's kind: a logger with a per-thread tag, a
 * disk cache or loader factory, a stream-to-file encoder, a byte reader over an InputStream, a
 * process-exit crash-body assembler, an OAID reader, and a repository for card-wallet and auth API
 * calls. The payload field holds each role's state, and the methods cast it to the type that role
 * expects, so calling a method on an instance of another kind throws ClassCastException. The
 * companion keeps a lazily built singleton whose payload tracks native crashes, and an exit
 * snapshot that, when enabled, hooks the main looper's message logging. The log helpers fan out to
 * each logger in AppLog.loggers, after setLogTag has set the tag on the calling thread.
 */
package app.data

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.util.Printer
import app.item.NativeCrashTracker
import cn.ralreza.app.network.api.AuthApiService
import cn.ralreza.app.network.api.CardWalletApiService
import cn.ralreza.app.network.model.GetCodeRequest
import cn.ralreza.app.network.model.LoginRequest
import cn.ralreza.app.network.model.LoginResult
import cn.ralreza.app.network.model.LogoutRequest
import cn.ralreza.app.network.model.UserCouponListRequest
import cn.ralreza.app.ui.cardwallet.CardItem
import com.apm.insight.CrashType
import com.apm.insight.nativecrash.NativeImpl
import imageheader.ByteReader.EndOfFileException
import converter.ResponseConverter
import coroutine.ClauseOwner
import digest.Md5
import diskcache.ContextDiskCache
import encoder.DataEncoder
import encoder.EncodeOptions
import exitassembly.ExitAssembler
import exitinfo.ExitInfoUtils
import files.FileHelper
import imageheader.ByteReader
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.Optional
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import loader.DataLoader
import loader.DataOpener
import loader.LoaderFactory
import loader.LoaderLruCache
import loader.LoaderRegistry
import loader.ModelDataLoader
import logging.AppLog
import looper.LooperHook
import model.CrashBody
import model.OaidRecord
import network.ApiCalls
import network.ApiClient
import oaid.OaidSource
import oaid.SupportCheck
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import select.ClauseHandle
import support.OaidResult
import threads.NamedThreadFactory
import urlloader.UrlLoader
import util.IoUtils
import util.SystemInfo

/**
 * Multi-purpose handler; [kind] selects which role the instance plays and what [payload] holds.
 */
class CompositeHandler(@JvmField val kind: Int, @JvmField var payload: Any?)
    : ResponseConverter, LoaderFactory, DataEncoder, ByteReader, ExitAssembler, ClauseHandle, OaidSource {
    /**
     * Process-wide state shared by every instance: the native-crash singleton and the exit
     * snapshot that buildExitInfoJson and buildExitInfoList read.
     */
    companion object {
        /**
         * Volatile so the unlocked first read in getInstance sees a fully published instance.
         */
        @Volatile
        @JvmField
        var instance: CompositeHandler? = null

        /**
         * Assigned only by the context constructor's default branch when its gate flag is on;
         * while it is null, both exit-info builders return null.
         */
        @JvmField
        var snapshot: ExitSnapshot? = null

        /**
         * Kind 0 falls into the context constructor's default branch, so the singleton's payload
         * is always a NativeCrashTracker, which the native-crash methods below rely on.
         */
        @JvmStatic
        fun getInstance(context: Context): CompositeHandler {
            return instance ?: synchronized(CompositeHandler::class.java) {
                // The second null check inside the lock stops two racing threads from both
                // constructing, and so from both running the looper-hook setup.
                instance ?: CompositeHandler(context, 0).also { instance = it }
            }
        }

        // Dispatches the call once per registered logger.
        @JvmStatic
        fun logVerbose(vararg args: Any?) {
            AppLog.loggers.forEach { logger ->
                logger.log(Log.VERBOSE, *args)
            }
        }

        /**
         * The same fan-out as logVerbose, at Log.ASSERT, the highest priority Log.println accepts.
         */
        @JvmStatic
        fun logWtf(vararg args: Any?) {
            AppLog.loggers.forEach { logger ->
                logger.log(Log.ASSERT, *args)
            }
        }

        /**
         * Each logger receives the same arguments, so a lazy message is evaluated once per logger.
         */
        @JvmStatic
        fun logDebug(vararg args: Any?) {
            AppLog.loggers.forEach { logger ->
                logger.log(Log.DEBUG, *args)
            }
        }

        @JvmStatic
        fun logInfo(vararg args: Any?) {
            AppLog.loggers.forEach { logger ->
                logger.log(Log.INFO, *args)
            }
        }

        @JvmStatic
        fun logError(vararg args: Any?) {
            AppLog.loggers.forEach { logger ->
                logger.log(Log.ERROR, *args)
            }
        }

        @JvmStatic
        fun logWarning(vararg args: Any?) {
            AppLog.loggers.forEach { logger ->
                logger.log(Log.WARN, *args)
            }
        }

        // Lazy messages ({ "..." }) take the same path as the vararg calls.
        fun logVerbose(message: () -> Any?) = logVerbose(message as Any?)
        /**
         * Casting to Any? makes the call resolve to the vararg overload rather than back to this
         * more specific one, which would recurse; log() then invokes the lambda for each logger
         * separately.
         */
        fun logWarning(message: () -> Any?) = logWarning(message as Any?)
        fun logError(message: () -> Any?) = logError(message as Any?)

        /**
         * Reads a counter from the tracker's state file and passes NativeImpl.f false once it
         * reaches 2, otherwise true. For example, a file holding "2" gives count 2 and takes the
         * false branch. An IOException counts as no prior crashes and passes true; any other
         * failure, such as text Integer.decode can't parse, deletes the file and makes no call at
         * all.
         */
        @JvmStatic
        fun checkNativeCrashState() {
            val current = instance
            // Does nothing until getInstance has run, since only that path fills instance.
            if (current != null && current.payload != null) {
                val tracker = current.payload as NativeCrashTracker
                val stateFile = tracker.stateFile()
                try {
                    // The parsed value is kept on the tracker so markNativeCrashHandled can write
                    // count + 1 later.
                    tracker.count = Integer.decode(FileHelper.readText(stateFile.absolutePath))
                    if (tracker.count >= 2) {
                        NativeImpl.f(false)
                        return
                    }
                    NativeImpl.f(true)
                } catch (e: IOException) {
                    NativeImpl.f(true)
                } catch (t: Throwable) {
                    FileHelper.delete(stateFile)
                }
            }
        }

        /**
         * When NativeImpl.c_3 is set, stores count + 1 in the state file, so a count of 1 is
         * written as "2" and the next checkNativeCrashState takes its false branch. The count is
         * whatever checkNativeCrashState last loaded, so that call is expected to come first.
         */
        @JvmStatic
        fun markNativeCrashHandled() {
            val current = instance
            if (current != null && current.payload != null) {
                val tracker = current.payload as NativeCrashTracker
                if (NativeImpl.c_3) {
                    try {
                        // A failed write is caught here so that the handled time and flag below
                        // are still recorded.
                        FileHelper.writeText(tracker.stateFile(), (tracker.count + 1).toString(), false)
                    } catch (t: Throwable) {
                        com.bumptech.glide.c.g("NPTH_CATCH", t)
                    }
                }
                // Uptime stops during deep sleep, so this value can only be compared with other
                // SystemClock.uptimeMillis readings.
                tracker.handledTime = SystemClock.uptimeMillis()
                tracker.handled = true
            }
        }

        /**
         * Builds one JSON record from the current snapshot. The duration is exitTime minus the
         * snapshot's start, so 1500 against a start of 1000 gives 500. When the thread id is
         * non-negative, NativeImpl.n(tid) is scaled by milliseconds per tick, so 30 at 10 ms per
         * tick gives 300; a negative id or any throwable gives 0.
         */
        @JvmStatic
        fun buildExitInfoJson(exitTime: Long): JSONObject? {
            val snap = snapshot ?: return null
            return ExitSnapshotBuilder().apply {
                programId = snap.programId
                durationMs = exitTime - snap.startTime
                cpuTimeMs = snap.threadId.takeIf { it >= 0 }?.let { tid ->
                    try {
                        NativeImpl.n(tid) * SystemInfo.msPerTick()
                    } catch (t: Throwable) {
                        0L
                    }
                } ?: 0L
                // Subtracting the baseline captured at start turns the absolute figure into a
                // delta: 300 with a start of 120 gives 180.
                cpuTimeMs = cpuTimeMs - snap.startCpuTime
                error = snap.error
            }.toJson()
        }

        /**
         * Numbers the stored builders from 1, counting only non-null entries, so [a, null, b] gets
         * ids 1 and 2. Iteration runs over a list copy of the history, and any throwable ends the
         * loop, so the array returned holds only the entries added before the failure.
         */
        @JvmStatic
        fun buildExitInfoList(): JSONArray? {
            val snap = snapshot ?: return null
            val array = JSONArray()
            try {
                val list = snap.history.toList()
                var idx = 1
                list.forEach { element ->
                    (element as ExitSnapshotBuilder?)?.let { builder ->
                        array.put(builder.toJson().put("id", idx++))
                    }
                }
            } catch (t: Throwable) {
            }
            return array
        }
    }

    constructor(kind: Int, flag: Boolean) : this(kind, null)

    /**
     * Kind 6 wraps a disk cache and kind 20 opens the private preferences that readOaid reads
     * (mode 0 is MODE_PRIVATE). Every other kind tracks native crashes and may also set up the
     * exit snapshot.
     */
    constructor(context: Context, kind: Int) : this(kind, null) {
        when (kind) {
            6 -> payload = ContextDiskCache(context, 0)
            20 -> payload = context.getSharedPreferences("device_register_oaid_refine", 0)
            else -> {
                payload = NativeCrashTracker(context)
                // The snapshot and looper hook are built only while the com.apm.insight.g_2.t flag
                // is on; otherwise snapshot keeps its earlier value.
                if (com.apm.insight.g_2.t) {
                    val exitSnapshot = ExitSnapshot()
                    exitSnapshot.error = 0
                    exitSnapshot.state = 0
                    exitSnapshot.thresholdMs = 200
                    exitSnapshot.endTime = -1L
                    exitSnapshot.startTime = -1L
                    exitSnapshot.threadId = -1
                    exitSnapshot.startCpuTime = -1L
                    exitSnapshot.started = false
                    // Published before the hook setup finishes, so the exit-info builders can
                    // already see the -1 defaults.
                    snapshot = exitSnapshot
                    if (!exitSnapshot.started) {
                        exitSnapshot.started = true
                        exitSnapshot.thresholdMs = 300
                        // The history starts empty with a capacity of 100, and buildExitInfoList
                        // reads from it.
                        val history = SnapshotHistory()
                        history.items = ArrayList()
                        history.capacity = 100
                        exitSnapshot.history = history
                        exitSnapshot.callback = SnapshotCallback(exitSnapshot)
                        // The installed flags are process-wide, so a second construction replaces
                        // snapshot but does not install another observer or printer.
                        if (!MessageDispatch.installed) {
                            MessageDispatch.installed = true
                            MessageDispatch.observer = MessageObserver()
                            if (!LooperHook.installed) {
                                LooperHook.installed = true
                                // The replacement printer forwards to the printers it holds and
                                // notifies its observers; it stays inactive until an observer is
                                // added below.
                                val printer = MainLooperPrinter()
                                printer.printers = ArrayList()
                                printer.observers = ArrayList()
                                printer.active = false
                                LooperHook.printer = printer
                                // Keep the main looper's existing printer so it still receives messages.
                                var original: Printer? = null
                                try {
                                    // Looper keeps its current printer in the private mLogging
                                    // field, which is read through reflection; if that fails,
                                    // original stays null and the old printer is no longer
                                    // forwarded to.
                                    val declaredField = Class.forName("android.os.Looper")
                                        .getDeclaredField("mLogging")
                                    declaredField.isAccessible = true
                                    original = declaredField.get(Looper.getMainLooper()) as Printer?
                                } catch (e: Exception) {
                                }
                                if (original != null) {
                                    LooperHook.printer.printers.add(original)
                                }
                                // setMessageLogging replaces any existing printer, which is why
                                // the old one had to be captured first.
                                Looper.getMainLooper().setMessageLogging(LooperHook.printer)
                            }
                            val observer = MessageDispatch.observer
                            // The contains check keeps the observer from being registered twice
                            // when this block is reached again.
                            if (observer != null && !LooperHook.printer.observers.contains(observer)) {
                                LooperHook.printer.observers.add(observer)
                                LooperHook.printer.active = true
                            }
                        }
                        val callback = exitSnapshot.callback
                        val callbacks = MessageDispatch.callbacks
                        // Callbacks are added under the list's own monitor, so any code iterating
                        // the list must lock the same object.
                        synchronized(callbacks) {
                            callbacks.add(callback)
                        }
                        FileHelper.prepare(FileHelper.targetPath())
                    }
                }
            }
        }
    }

    /**
     * Kind 3 serves fetchCouponListAsync, kind 8 is the per-thread tag that log and setLogTag use,
     * kind 9 is read by build, and kind 12 nests a kind-10 cache handler for build's UrlLoader
     * branch. Any unlisted kind gets the auth service that the login, logout and verification-code
     * methods need.
     */
    constructor(kind: Int) : this(kind, null) {
        when (kind) {
            3 -> payload = ApiClient.retrofit().create(CardWalletApiService::class.java)
            4 -> payload = ApiClient.updateApiLazy.value
            8 -> payload = ThreadLocal<String>()
            9 -> payload = DataOpener(7)
            10 -> payload = LoaderLruCache(500L)
            12 -> payload = CompositeHandler(10)
            else -> payload = ApiClient.authApiLazy.value
        }
    }

    /**
     * The options map is copied into a new HashMap before wrapping, so later changes to options.a
     * don't show through this read-only view.
     */
    constructor(options: com.bumptech.glide.f_2) : this(16, null) {
        payload = Collections.unmodifiableMap(HashMap(options.a))
    }

    /**
     * Kind 18 keeps the function itself as the payload.
     */
    constructor(owner: ClauseOwner, function: Function3<*, *, *, *>) : this(18, function)

    /**
     * With no core threads and a SynchronousQueue, each task goes straight to an idle thread or to
     * a new one from the factory; threads idle for 60 seconds are removed.
     */
    constructor(threadFactory: NamedThreadFactory) : this(21, null) {
        payload = ThreadPoolExecutor(
            0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue(), threadFactory
        )
    }

    /**
     * Kind 9 wraps its DataOpener; every other kind is treated as holding a CompositeHandler,
     * which only kind 12 does among the kind constructors here, so other kinds throw
     * ClassCastException.
     */
    override fun build(registry: LoaderRegistry): DataLoader {
        return when (kind) {
            9 -> ModelDataLoader(1, payload as DataOpener)
            else -> UrlLoader(payload as CompositeHandler)
        }
    }

    @Throws(IOException::class)
    override fun convert(value: Any?): Any? {
        // Optional.ofNullable turns a null conversion result into Optional.empty instead of null.
        return Optional.ofNullable((payload as ResponseConverter).convert(value as ResponseBody?))
    }

    /**
     * Copies the whole stream into file with a buffer borrowed from the ArrayPool payload. It
     * returns true only when the copy and close both succeed; an IOException is logged when debug
     * logging is on for the tag and yields false. A null data argument throws
     * NullPointerException, which is not caught, though the finally block still returns the
     * buffer.
     */
    override fun encode(data: Any?, file: File?, options: EncodeOptions?): Boolean {
        val input = data as InputStream?
        val pool = payload as ArrayPool
        val buffer = pool.get(ArrayPool.STANDARD_BUFFER_SIZE_BYTES, ByteArray::class.java)
        var success = false
        var os: OutputStream? = null
        try {
            os = FileOutputStream(file)
            while (true) {
                // read blocks until at least one byte is available or the stream ends, and -1
                // marks the end.
                val len = input!!.read(buffer)
                if (len == -1) {
                    break
                }
                os.write(buffer, 0, len)
            }
            os.close()
            success = true
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            if (os != null) {
                try {
                    // This close covers the failure path; closing a FileOutputStream that is
                    // already closed has no effect.
                    os.close()
                } catch (e: IOException) {
                }
            }
            // The buffer goes back to the pool on every path, so the pool isn't drained by
            // failures.
            pool.put(buffer)
        }
        return success
    }

    /**
     * Adds the fields for one step of a process-exit report, taken from an ApplicationExitInfo
     * payload, to builder; an unknown mode returns builder unchanged. Every step reads only this
     * payload and the files it points to, so callers choose the modes and their order.
     */
    override fun assemble(mode: Int, builder: CrashBody): CrashBody {
        when (mode) {
            0 -> {
                val exitInfo = payload as ApplicationExitInfo
                val reason = exitInfo.reason
                var subReason = ""
                try {
                    // getSubReason is called reflectively; if that fails, subReason stays empty
                    // and the message below still gets built.
                    subReason = ExitInfoUtils.subReasonName(
                        exitInfo.javaClass.getDeclaredMethod("getSubReason").invoke(exitInfo) as Int
                    )
                    builder.put("exit_sub_reason", subReason)
                    builder.putFilter("exit_sub_reason", subReason)
                } catch (t: Throwable) {
                }
                builder.put(
                    "message",
                    "REASON = " + ExitInfoUtils.reasonName(reason) + "，SUB_REASON = " + subReason
                )
                builder.put("stack", ExitInfoUtils.buildStack(exitInfo))
                builder.put("event_type", "exit")
                builder.put("log_type", "process_exit")
                builder.put("pid", exitInfo.pid)
                builder.put("process_name", exitInfo.processName)
                builder.put("crash_time", exitInfo.timestamp)
                builder.put("exit_reason", ExitInfoUtils.reasonName(reason))
            }
            // The user-exit flag is stored as the string "true" or "false", not as a boolean.
            1 -> {
                val exitInfo = payload as ApplicationExitInfo
                builder.put("timestamp", exitInfo.timestamp)
                builder.put("user_exit", ExitInfoUtils.isUserExit(exitInfo.reason).toString())
            }
            // Looks in the per-process log file for the first line starting with "<pid>
            // afterNpthInitAsync" and parses its last space-separated token, so "1234
            // afterNpthInitAsync 5678" gives 5678. A missing file, an absent line or a bad number
            // leaves -1, which makes the exit timestamp the launch time and sets the npth_init
            // filter to false.
            2 -> {
                val exitInfo = payload as ApplicationExitInfo
                val pid = exitInfo.pid
                val timestamp = exitInfo.timestamp
                val processName = exitInfo.processName
                var launchTime = -1L
                var bufferedReader: BufferedReader? = null
                try {
                    bufferedReader = BufferedReader(FileReader(com.bumptech.glide.d.b(timestamp, processName)))
                    val linePrefix = pid.toString() + " afterNpthInitAsync"
                    while (true) {
                        val line = bufferedReader.readLine() ?: break
                        if (line.startsWith(linePrefix)) {
                            launchTime = line.substring(line.lastIndexOf(" ") + 1).toLong()
                            break
                        }
                    }
                } catch (t: Throwable) {
                } finally {
                    IoUtils.closeQuietly(bufferedReader)
                }
                if (launchTime < 0) {
                    builder.putFilter("npth_init", "false")
                    builder.put("launch_time", exitInfo.timestamp)
                    launchTime = exitInfo.timestamp
                } else {
                    builder.put("launch_time", launchTime)
                }
                builder.put("app_start_time", launchTime)
                try {
                    // getTraceInputStream can throw IOException, so the filter is set only when a
                    // trace can actually be opened.
                    if (exitInfo.traceInputStream != null) {
                        builder.putFilter("exit_info_trace", "true")
                    }
                } catch (t: Throwable) {
                }
            }
            3 -> {
                val exitInfo = payload as ApplicationExitInfo
                builder.put(
                    "crash_uuid", com.apm.insight.g_2.c(
                        exitInfo.timestamp, CrashType.EXIT, false, false
                    )
                )
                // builder.put runs last, so if any value above throws, the whole custom object is
                // left out rather than added partly filled.
                try {
                    val customInfo = JSONObject()
                    customInfo.put("exit_pss", ExitInfoUtils.formatSize(exitInfo.pss))
                    customInfo.put("exit_rss", ExitInfoUtils.formatSize(exitInfo.rss))
                    customInfo.put("exit_status", exitInfo.status.toString())
                    customInfo.put("exit_importance", exitInfo.importance)
                    customInfo.put("exit_reason", exitInfo.reason)
                    customInfo.put("description", exitInfo.description)
                    builder.put("custom", customInfo)
                } catch (t: Throwable) {
                }
            }
            4 -> {
                val exitInfo = payload as ApplicationExitInfo
                builder.putFilter("exit_reason", ExitInfoUtils.reasonName(exitInfo.reason))
                builder.putFilter("exit_status", exitInfo.status.toString())
                builder.putFilter("exit_importance", exitInfo.importance.toString())
                builder.putFilter("exit_pss", ExitInfoUtils.formatSize(exitInfo.pss))
                builder.putFilter("exit_rss", ExitInfoUtils.formatSize(exitInfo.rss))
                // commitFilters runs only after this mode's five filters are set.
                builder.commitFilters()
            }
            // Collects every "<pid> activityLifeCycle " line into activity_track, adding 1 per
            // onResume and subtracting 1 per onPause; onResume A, onPause A, onResume B leaves 1,
            // so is_background is false. It then scans backward for the newest onCreate and
            // onResume and records the fourth space-separated field of each as the activity name.
            5 -> {
                val exitInfo = payload as ApplicationExitInfo
                val pid = exitInfo.pid
                val timestamp = exitInfo.timestamp
                val processName = exitInfo.processName
                var activityCount = 0
                var lastCreateDone = false
                var lastResumeDone = false
                val traceArray = JSONArray()
                val traceObj = JSONObject()
                var bufferedReader: BufferedReader? = null
                try {
                    bufferedReader = BufferedReader(FileReader(com.bumptech.glide.d.b(timestamp, processName)))
                    val linePrefix = pid.toString() + " activityLifeCycle "
                    val prefixLength = linePrefix.length
                    while (true) {
                        val line = bufferedReader.readLine() ?: break
                        if (!line.startsWith(linePrefix)) continue
                        val content = line.substring(prefixLength)
                        traceArray.put(content)
                        if (content.contains("onResume")) {
                            activityCount++
                        } else if (content.contains("onPause")) {
                            activityCount--
                        }
                    }
                    // An existing custom_long object is reused, so entries that other code already
                    // placed there are kept.
                    var customLong = builder.json.optJSONObject("custom_long")
                    if (customLong == null) {
                        customLong = JSONObject()
                        builder.put("custom_long", customLong)
                    }
                    try {
                        customLong.put("activity_track", traceArray)
                    } catch (e: JSONException) {
                    }
                    var index = traceArray.length() - 1
                    while (index >= 0) {
                        val entry = traceArray.optString(index)
                        if (entry.contains("onCreate") && !lastCreateDone) {
                            // An entry with fewer than four fields throws here; the outer catch
                            // then drops activity_trace while keeping activity_track.
                            val parts = entry.split(" ")
                            val info = JSONObject()
                            info.put("name", parts[3])
                            traceObj.put("last_create_activity", info)
                            lastCreateDone = true
                        } else if (entry.contains("onResume") && !lastResumeDone) {
                            val parts = entry.split(" ")
                            val info = JSONObject()
                            info.put("name", parts[3])
                            traceObj.put("last_resume_activity", info)
                            lastResumeDone = true
                        }
                        if (lastCreateDone && lastResumeDone) {
                            break
                        }
                        index--
                    }
                    builder.put("activity_trace", traceObj)
                } catch (t: Throwable) {
                } finally {
                    IoUtils.closeQuietly(bufferedReader)
                }
                // The process counts as background only with no resumed activity left and an
                // importance value above visible.
                builder.put(
                    "is_background",
                    !(activityCount > 0 || exitInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)
                )
                try {
                    // The hash is taken over the same stack text that mode 0 stores, so identical
                    // stacks give the same crash_md5.
                    builder.put("crash_md5", Md5.md5Hex(ExitInfoUtils.buildStack(exitInfo)))
                } catch (t: Throwable) {
                }
                // Logcat is attached only when the exit reason doesn't count as a user exit.
                if (!ExitInfoUtils.isUserExit(exitInfo.reason)) {
                    builder.put("logcat", IoUtils.readLogcat(500L, com.apm.insight.g_2.g()))
                }
            }
        }
        return builder
    }

    /**
     * Every mode passes through unchanged; all the work happens in assemble.
     */
    override fun prepare(mode: Int, builder: CrashBody): CrashBody {
        return builder
    }

    /**
     * A negative n skips nothing. InputStream.skip may stop short, so the loop retries, and when
     * skip makes no progress a one-byte read tells a stall from the end of the stream. With n = 10
     * and a stream holding 4 bytes, skip returns 4 and then 0, the read returns -1, and the result
     * is 4.
     */
    override fun skip(n: Long): Long {
        if (n < 0) {
            return 0
        }
        var toSkip = n
        while (toSkip > 0) {
            val skipped = (payload as InputStream).skip(toSkip)
            if (skipped > 0) {
                toSkip -= skipped
            } else {
                if ((payload as InputStream).read() == -1) {
                    break
                } else {
                    toSkip--
                }
            }
        }
        return n - toSkip
    }

    override fun readUInt16(): Int {
        // Big-endian: Kotlin evaluates left to right, so the first byte is the high one; 0x12 then
        // 0x34 gives 0x1234.
        return readUInt8().toInt() shl 8 or readUInt8().toInt()
    }

    /**
     * Only this method throws at end of stream on its own; skip and readBytes report short counts
     * instead.
     */
    override fun readUInt8(): Short {
        val result = (payload as InputStream).read()
        if (result == -1) {
            throw EndOfFileException()
        }
        return result.toShort()
    }

    /**
     * Reads until limit bytes have arrived or the stream ends, and returns the count.
     * EndOfFileException is thrown only when nothing was read, so with limit 8, reading 5 bytes
     * and then hitting -1 returns 5. A limit of 0 never reads and returns 0 without throwing.
     */
    override fun readBytes(limit: Int, buffer: ByteArray): Int {
        var bytesRead = 0
        var count = 0
        while (bytesRead < limit) {
            count = (payload as InputStream).read(buffer, bytesRead, limit - bytesRead)
            if (count == -1) {
                break
            }
            bytesRead += count
        }
        if (bytesRead == 0 && count == -1) {
            throw EndOfFileException()
        }
        return bytesRead
    }

    override fun isSupported(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        // The payload must be a SupportCheck; a null context short-circuits before the cast.
        return (payload as SupportCheck).check(context)
    }

    /**
     * Parses the JSON stored under "oaid" in the kind-20 preferences. A missing or empty entry, or
     * malformed JSON, gives null. Each optional key that is absent maps to null, while one that is
     * present but not convertible falls back to -1.
     */
    fun readOaid(): OaidRecord? {
        val oaidJson = (payload as SharedPreferences).getString("oaid", "")
        if (TextUtils.isEmpty(oaidJson)) {
            return null
        }
        try {
            val json = JSONObject(oaidJson)
            val id = json.optString("id", null)
            val reqId = json.optString("req_id", null)
            val trackLimited: Boolean? =
                if (json.has("is_track_limited")) json.optBoolean("is_track_limited") else null
            val takeMs: Long? = if (json.has("take_ms")) json.optLong("take_ms", -1L) else null
            val time: Long? = if (json.has("time")) json.optLong("time", -1L) else null
            val queryTimes: Int? = if (json.has("query_times")) json.optInt("query_times", -1) else null
            val hwIdVersionCode: Long? =
                if (json.has("hw_id_version_code")) json.optLong("hw_id_version_code", -1L) else null
            return OaidRecord(id, reqId, trackLimited, takeMs, time, queryTimes, hwIdVersionCode)
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Queries the content provider at the URI with "oaid" as the selection argument and reads the
     * "value" column of the first row. A null cursor or any throwable, including a read from an
     * empty cursor whose moveToFirst failed, gives null; a missing column gives a result whose
     * oaid is null. The cursor is closed on both paths.
     */
    fun getOaid(context: Context): OaidResult? {
        val uri = Uri.parse("content://com.meizu.flyme.openidsdk/")
        val contentResolver = context.contentResolver
        var cursor: Cursor? = null
        val result: OaidResult
        try {
            cursor = contentResolver.query(uri, null, null, arrayOf<String>("oaid"), null)
            if (null == cursor) {
                return null
            }
            result = OaidResult()
            var oaid: String? = null
            if (!cursor.isClosed) {
                cursor.moveToFirst()
                val index = cursor.getColumnIndex("value")
                if (index >= 0) {
                    oaid = cursor.getString(index)
                }
            }
            result.oaid = oaid
        } catch (t: Throwable) {
            try {
                t.printStackTrace()
            } finally {
                cursor?.close()
            }
            return null
        }
        cursor?.close()
        return result
    }

    suspend fun fetchOaidAsync(): Result<OaidRecord?> =
        withContext(Dispatchers.IO) {
            // readOaid runs on the IO dispatcher. JSON errors already come back as a null success,
            // so a failure here means something else threw, such as a payload that isn't
            // SharedPreferences.
            runCatching { readOaid() }
        }

    /**
     * A failed request passes through Result.map unchanged; a success has each coupon turned into
     * a CardItem. Unlike mapCatching, map doesn't catch, so an exception inside the transform is
     * thrown to the caller rather than returned as a failure.
     */
    suspend fun fetchCouponListAsync(
        status: Int,
        page: Int,
        rows: Int
    ): Result<List<CardItem>> {
        val requestMessage = "Getting user coupon list, status: $status, page: $page, rows: $rows"
        // The tag is stored per thread, so it is set right before each log call on the thread that
        // will log, because a suspended coroutine may resume on another thread.
        AppLog.root.setLogTag("CardWalletRepository")
        logDebug(requestMessage)
        val request = UserCouponListRequest(
            page = page,
            rows = rows,
            status = status
        )
        val coupons = ApiCalls.requestData {
            (payload as CardWalletApiService).getUserCouponList(request)
        }
        return coupons.map { items ->
            val result = ArrayList<CardItem>(items.size)
            items.forEach { coupon ->
                val itemMessage = "Coupon response item - " +
                    "id=${coupon.id}, " +
                    "name=${coupon.name}, " +
                    "copywriting=${coupon.couponCopywriting}, " +
                    "money=${coupon.money}, " +
                    "category=${coupon.couponCategory}, " +
                    "type=${coupon.couponType}, " +
                    "jifen=${coupon.jifen}, " +
                    "periods=${coupon.periodsNum}/${coupon.periodsTotal}"
                AppLog.root.setLogTag("CardWalletRepository")
                logDebug(itemMessage)
                // The copywriting becomes the voucher number only when it is non-blank and
                // contains "NO."; otherwise the id is used, or "" when that is null. For example,
                // "NO.123" is kept, while "Gift" with id 55 gives "55".
                val voucherNumber = if (coupon.couponCopywriting?.isNotBlank() == true &&
                    coupon.couponCopywriting?.contains("NO.") == true
                ) {
                    coupon.couponCopywriting
                } else {
                    coupon.id?.toString() ?: ""
                }
                val couponName = coupon.name
                val startTime = coupon.startTime
                val endTime = coupon.endTime
                // Start and end are in seconds and multiplied by 1000 for Date, so 86400 becomes
                // 86400000 ms, formatted in the default locale and time zone.
                val formatter = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
                val start = formatter.format(Date(startTime * 1000))
                val end = formatter.format(Date(endTime * 1000))
                val timeRange = "$start-$end"
                // Only status 1 counts as currently usable; any other value, including null, gives
                // false.
                val isCurrentlyUsable = coupon.status == 1
                val couponType = coupon.couponType ?: 0
                val couponCategory = coupon.couponCategory ?: 0
                val money = coupon.money
                val jifen = coupon.jifen ?: 0
                val periodsNum = coupon.periodsNum ?: 0
                val periodsTotal = coupon.periodsTotal ?: 0
                val title = coupon.name
                val conditionInt = coupon.condition?.toInt() ?: 0
                result.add(
                    CardItem(
                        voucherNumber,
                        couponName,
                        "",
                        timeRange,
                        isCurrentlyUsable,
                        "",
                        couponType,
                        couponCategory,
                        money,
                        jifen,
                        periodsNum,
                        periodsTotal,
                        title,
                        conditionInt
                    )
                )
            }
            val successMessage = "User coupon list success, count: ${result.size}"
            AppLog.root.setLogTag("CardWalletRepository")
            logDebug(successMessage)
            result
        }
    }

    suspend fun sendVerificationCodeAsync(phone: String): Result<Unit> {
        val request = GetCodeRequest(phone)
        // A Result is either success or failure, so exactly one of the two log branches below
        // runs, and the result is returned unchanged.
        val result = ApiCalls.requestUnit {
            (payload as AuthApiService).getVerificationCode(request)
        }
        if (result.isSuccess) {
            val message = "\u9a8c\u8bc1\u7801\u53d1\u9001\u6210\u529f"
            AppLog.root.setLogTag("AuthRepo")
            logDebug(message)
        }
        if (result.exceptionOrNull() != null) {
            val message = "\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25"
            AppLog.root.setLogTag("AuthRepo")
            logError(message)
        }
        return result
    }

    suspend fun logoutAsync(): Result<Unit> {
        // LogoutRequest is passed as an object with no arguments, so every logout sends the same
        // body.
        val result = ApiCalls.requestUnit {
            (payload as AuthApiService).logout(LogoutRequest)
        }
        if (result.isSuccess) {
            val message = "\u9000\u51fa\u767b\u5f55\u6210\u529f"
            AppLog.root.setLogTag("AuthRepo")
            logDebug(message)
        }
        if (result.exceptionOrNull() != null) {
            val message = "\u9000\u51fa\u767b\u5f55\u5931\u8d25"
            AppLog.root.setLogTag("AuthRepo")
            logError(message)
        }
        return result
    }

    suspend fun loginAsync(phone: String, code: String): Result<LoginResult> {
        val request = LoginRequest(
            mobile = phone,
            validateCode = code
        )
        val result = ApiCalls.requestData {
            (payload as AuthApiService).mobileLogin(request)
        }
        if (result.isSuccess) {
            // getOrThrow can't throw here because isSuccess was checked just above.
            val message = "\u767b\u5f55\u6210\u529f: " + result.getOrThrow().mobile
            AppLog.root.setLogTag("AuthRepo")
            logDebug(message)
        }
        if (result.exceptionOrNull() != null) {
            val message = "\u767b\u5f55\u5931\u8d25"
            AppLog.root.setLogTag("AuthRepo")
            logError(message)
        }
        return result
    }

    /**
     * Writes one line at [priority] as a logger (kind 8), under the tag [setLogTag] gave the calling
     * thread. A lazy message ({ "..." }) is built here; several arguments are joined by spaces.
     */
    @Suppress("UNCHECKED_CAST")
    fun log(priority: Int, vararg args: Any?) {
        // Each argument is stringified and joined with spaces; a lambda is invoked and null prints
        // as "null", so ("a", { "b" }, 3) gives "a b 3".
        val message = args.joinToString(" ") { arg -> if (arg is Function0<*>) arg().toString() else arg.toString() }
        // The tag comes from this logger's ThreadLocal on the calling thread, with "App" used when
        // that thread has never set one.
        Log.println(priority, (payload as ThreadLocal<String>).get() ?: "App", message)
    }

    @Suppress("UNCHECKED_CAST")
    fun setLogTag(tag: String) {
        AppLog.loggers.forEach { logger ->
            (logger.payload as ThreadLocal<String>).set(tag)
        }
    }
}
