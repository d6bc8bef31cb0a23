/*
 * Exercises CompositeHandler under Robolectric, selecting each role through the constructor
 * arguments. The roles covered are byte reading, stream-to-file encoding, log forwarding,
 * exit-info crash assembly, native-crash counting and OAID lookup. Some tests change shared state,
 * namely AppLog.loggers, CompositeHandler.instance and NativeImpl.c_3. They reset it in finally
 * blocks, while files written under filesDir and the temp dir stay behind.
 */
package app.data

import android.app.ApplicationExitInfo
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import com.apm.insight.nativecrash.NativeImpl
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import imageheader.ByteReader.EndOfFileException
import java.io.ByteArrayInputStream
import java.io.File
import logging.AppLog
import model.CrashBody
import model.OaidRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CompositeHandlerTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Packs the given ints as bytes behind a kind-0 reader, so reader(0x12, 0x34) yields those two
     * bytes in order.
     */
    private fun reader(vararg b: Int) = CompositeHandler(0, ByteArrayInputStream(ByteArray(b.size) { b[it].toByte() }))

    @Test
    fun byteReaderReadsBigEndianSkipsAndReadsShort() {
        val r = reader(0x12, 0x34)
        // The read is big-endian: 0x12 * 256 + 0x34 = 4660. Both bytes are consumed, so the next
        // readUInt8 hits the end of the stream.
        assertEquals(4660, r.readUInt16())
        assertThrows(EndOfFileException::class.java) { r.readUInt8() }

        // Asking to skip 10 of 5 bytes reports only the 5 actually skipped.
        assertEquals(5L, reader(1, 2, 3, 4, 5).skip(10))
        // A stream whose skip() stalls is passed over byte by byte.
        val stalling = object : ByteArrayInputStream(byteArrayOf(1, 2, 3, 4)) { override fun skip(n: Long) = 0L }
        val s = CompositeHandler(0, stalling)
        // Skipping still advances three bytes although the stream's skip returns 0, so the fourth
        // byte, 4, comes next.
        assertEquals(3L, s.skip(3))
        assertEquals(4.toShort(), s.readUInt8())

        val buf = ByteArray(8)
        val b = reader(7, 8, 9)
        // Only three bytes exist, so readBytes returns 3 despite the limit of 8. A second call,
        // with nothing left, throws.
        assertEquals(3, b.readBytes(8, buf))
        assertEquals(9, buf[2].toInt())
        assertThrows(EndOfFileException::class.java) { b.readBytes(8, buf) }
    }

    @Test
    fun encodeCopiesStreamToFile() {
        // Built with an LruArrayPool, the handler is used as an encoder.
        val enc = CompositeHandler(0, LruArrayPool())
        // The bytes cycle through all 256 values, so any misplaced chunk changes the copied
        // contents.
        val data = ByteArray(100_000) { it.toByte() }
        val file = File(app.filesDir, "copy.bin")
        assertTrue(enc.encode(ByteArrayInputStream(data), file, null))
        assertTrue(data.contentEquals(file.readBytes()))
        // file is a regular file, so no path beneath it can be created. encode reports false there
        // instead of throwing.
        assertFalse(enc.encode(ByteArrayInputStream(data), File(file, "not-a-dir/x"), null))
    }

    @Test
    fun logCallsReachEachPlantedLogger() {
        val logger = CompositeHandler(8)
        // Adding this logger to AppLog.loggers is what lets the static log calls reach it. The
        // finally block removes it again for other tests.
        AppLog.loggers.add(logger)
        try {
            // The tag is set through AppLog.root, and the assertion expects the planted logger's
            // output under that tag.
            AppLog.root.setLogTag("Planted")
            CompositeHandler.logVerbose { "v" }
            CompositeHandler.logDebug("d")
            CompositeHandler.logInfo("i")
            CompositeHandler.logWarning("w")
            CompositeHandler.logError("e")
            CompositeHandler.logWtf("a")
            // Each of the six calls is expected exactly once, in call order, including logWtf's a.
            assertEquals(listOf("v", "d", "i", "w", "e", "a"), ShadowLog.getLogsForTag("Planted").map { it.msg })
        } finally {
            AppLog.loggers.remove(logger)
        }
    }

    /**
     * Builds an exit record with a fixed process name, timestamp, description and trace stream.
     * Its pss of 2048 KB formats as 2.00MB.
     */
    private fun exitInfo(pid: Int, reason: Int, importance: Int): ApplicationExitInfo =
        ApplicationExitInfoBuilder.newBuilder().setPid(pid).setReason(reason).setImportance(importance)
            .setProcessName("cn.ralreza.app").setTimestamp(1_700_000_000_000).setPss(2048).setRss(1024)
            .setDescription("test exit").setTraceInputStream("trace".byteInputStream()).build()

    @Test
    fun assembleFillsCrashBodyFromExitInfo() {
        // Writes a life file with a launch line and two activity events for pid 4321, plus a pause
        // line for pid 99 that must not be counted.
        File(System.getProperty("java.io.tmpdir"), "npth/cn.ralreza.app.life").apply {
            parentFile!!.mkdirs()
            writeText(
                "4321 afterNpthInitAsync 1699999990000\n4321 activityLifeCycle 1 a onCreate MainActivity\n" +
                    "4321 activityLifeCycle 2 a onResume MainActivity\n99 activityLifeCycle 3 a onPause Other\n"
            )
        }
        val anr = CompositeHandler(0, exitInfo(4321, ApplicationExitInfo.REASON_ANR, 400))
        val body = CrashBody()
        (0..5).forEach { anr.assemble(it, body) }
        val j = body.json
        assertTrue(j.getString("message").startsWith("REASON = ANR"))
        assertEquals("ANR", j.getString("exit_reason"))
        assertEquals(4321, j.getInt("pid"))
        assertEquals("false", j.getString("user_exit"))
        assertEquals(1699999990000, j.getLong("launch_time"))
        // 2048 KB / 1024 = 2.00MB.
        assertEquals("2.00MB", j.getJSONObject("custom").getString("exit_pss"))
        val filters = j.getJSONObject("filters")
        assertEquals("true", filters.getString("exit_info_trace"))
        assertEquals("ANR", filters.getString("exit_reason"))
        // Only the two activity lines of pid 4321 are kept; the pid 99 line is dropped.
        assertEquals(2, j.getJSONObject("custom_long").getJSONArray("activity_track").length())
        assertEquals("MainActivity", j.getJSONObject("activity_trace").getJSONObject("last_resume_activity").getString("name"))
        assertEquals(false, j.getBoolean("is_background"))
        assertTrue(j.has("logcat"))

        // No launch line for this pid, no resumed activity, a user's exit.
        val user = CompositeHandler(0, exitInfo(77, ApplicationExitInfo.REASON_USER_REQUESTED, 400))
        val b2 = CrashBody()
        // Modes 0 and 3 are skipped here, and the resulting body has no logcat key.
        listOf(1, 2, 4, 5).forEach { user.assemble(it, b2) }
        assertEquals("true", b2.json.getString("user_exit"))
        // No launch line matches pid 77, so launch_time falls back to the exit record's timestamp.
        assertEquals(1_700_000_000_000, b2.json.getLong("launch_time"))
        // With no afterNpthInitAsync line for this pid, the npth_init filter reads false.
        assertEquals("false", b2.json.getJSONObject("filters").getString("npth_init"))
        // Importance is 400, as in the ANR case, but with no resumed activity for pid 77
        // is_background comes out true.
        assertEquals(true, b2.json.getBoolean("is_background"))
        assertFalse(b2.json.has("logcat"))
    }

    @Test
    fun nativeCrashStateCountsInItsFile() {
        // The static calls below run with a shared instance installed, which is cleared again in
        // finally.
        CompositeHandler.instance = CompositeHandler(app, 0)
        val file = File(app.filesDir, "npth/native_crash_count")
        // NativeImpl.c_3 is switched on for this test and back off in finally.
        NativeImpl.c_3 = true
        try {
            CompositeHandler.checkNativeCrashState()
            assertEquals(true, NativeImpl.enabled) // no file yet
            CompositeHandler.markNativeCrashHandled()
            // The first handled crash writes a count of 1 to the file.
            assertEquals("1", file.readText())
            CompositeHandler.checkNativeCrashState()
            CompositeHandler.markNativeCrashHandled()
            CompositeHandler.checkNativeCrashState()
            // After a second marked crash the count reaches 2, and the check turns native handling
            // off.
            assertEquals(false, NativeImpl.enabled) // two crashes
            file.writeText("garbage")
            CompositeHandler.checkNativeCrashState()
            // An unparsable count causes the file to be deleted rather than the check failing.
            assertFalse(file.exists())
        } finally {
            NativeImpl.c_3 = false
            CompositeHandler.instance = null
        }
    }

    @Test
    fun readOaidParsesStoredJson() {
        // The kind-20 handler over the app context reads the oaid entry from the
        // device_register_oaid_refine preferences.
        val h = CompositeHandler(app, 20)
        val prefs = app.getSharedPreferences("device_register_oaid_refine", 0)
        // With no stored entry, readOaid yields null.
        assertNull(h.readOaid())
        prefs.edit().putString("oaid", """{"id":"abc","is_track_limited":true,"take_ms":"slow","query_times":3}""").commit()
        // take_ms holds the text slow instead of a number and reads as -1. Keys absent from the
        // JSON stay null.
        assertEquals(OaidRecord("abc", null, true, -1, null, 3, null), h.readOaid())
        prefs.edit().putString("oaid", "{bad").commit()
        // Malformed JSON yields null rather than an exception.
        assertNull(h.readOaid())
    }

    /**
     * Answers any query with a single value column: the expected oaid text when the selection args
     * are exactly [oaid], otherwise ?.
     */
    class MeizuProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("value")).apply { addRow(arrayOf(if (a?.toList() == listOf("oaid")) "meizu-oaid" else "?")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun getOaidReadsMeizuProvider() {
        val h = CompositeHandler(0, null)
        // Before the provider is registered, the lookup finds nothing and returns null.
        assertNull(h.getOaid(app))
        // Registers the provider under the authority that getOaid queries.
        Robolectric.setupContentProvider(MeizuProvider::class.java, "com.meizu.flyme.openidsdk")
        assertEquals("meizu-oaid", h.getOaid(app)!!.oaid)
    }
}
