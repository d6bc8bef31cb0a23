/*
 * Checks that ParcelableMMKVCreator rebuilds a ParcelableMMKV from a parcel laid out as an ID
 * string, two file descriptors and a key string. The shadow class makes detachFd return the
 * descriptor number under Robolectric, and the test class enables that shadow through @Config.
 */
package app.mmkv

import android.os.Parcel
import android.os.ParcelFileDescriptor
import com.tencent.mmkv.ParcelableMMKV
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowParcelFileDescriptor

/** Robolectric leaves ParcelFileDescriptor.detachFd to libcore, which cannot run on a JVM; it hands over the fd here. */
@Implements(ParcelFileDescriptor::class)
class DetachableFdShadow : ShadowParcelFileDescriptor() {
    @Implementation
    protected fun detachFd(): Int = getFd()
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DetachableFdShadow::class])
class ParcelableMMKVCreatorTest {
    @Test
    fun rebuildsFromParcel() {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "mmkv.data").apply { writeText("x") }
        val parcel = Parcel.obtain()
        parcel.writeString("user_store")
        // The same file is written twice, once for each descriptor the creator reads, and each
        // wrapper is closed right after it is written.
        repeat(2) { ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).apply { writeToParcel(parcel, 0); close() } }
        parcel.writeString("key")
        // Rewinds the parcel so the creator reads the fields in the order they were written: ID,
        // two descriptors, key.
        parcel.setDataPosition(0)
        val mmkv = ParcelableMMKVCreator().createFromParcel(parcel) as ParcelableMMKV
        assertEquals("user_store", mmkv.mmapID)
        assertEquals("key", mmkv.cryptKey)
        // The check only asks that both descriptors be non-negative, because their exact numbers
        // depend on what the process already has open.
        assertTrue(mmkv.fdMeta >= 0 && mmkv.fdData >= 0)
        parcel.recycle()
    }
}
