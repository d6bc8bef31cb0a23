/*
 * Checks UserManager's account list. At most two users may be logged in and a repeated login is
 * refused. Each user's token lives in that user's MMKV store, and removing the current user makes
 * the remaining one current and updates the crash reporter's user ID. Crash reporting is started
 * first so the user ID can be read back.
 */
package app.qrcode2

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.storage.MMKVManager
import cn.ralreza.app.utils.UserManager.LoginResult
import cn.ralreza.crash.CrashManager
import cn.ralreza.crash.CrashReportConfig
import com.tencent.bugly.crashreport.CrashReport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserManagerTest {
    /**
     * Logs in with a mobile number and token built from the id, so id 1 gets token t1.
     */
    private fun login(id: String) = UserManager.login(id, "1380000000$id", "", "", false, "t$id", 1, 0, 0, "", "")

    @Test
    fun holdsTwoAccountsAndRemovingTheCurrentMakesTheOtherCurrent() {
        CrashManager.initializeDirectly(ApplicationProvider.getApplicationContext<Application>(), CrashReportConfig.createReleaseConfig("id"))
        assertEquals(LoginResult.SUCCESS, login("1"))
        assertEquals(LoginResult.SUCCESS, login("2"))
        // A third account exceeds the limit of two, and logging user 1 in again is refused as a
        // duplicate.
        assertEquals(LoginResult.USER_LIMIT_EXCEEDED, login("3"))
        assertEquals(LoginResult.USER_ALREADY_EXISTS, login("1"))
        // User 2, the latest successful login, is the current user.
        assertEquals("2", MMKVManager.getDefault().get("current_user_id"))
        assertEquals("t2", MMKVManager.forUser("2").get("token"))

        UserManager.removeUser("2")
        assertEquals("13800000001", UserManager.getCurrentUser()!!.mobile)
        assertEquals("13800000001", CrashReport.getUserId())
        // Removal clears user 2's store, so its token reads back as empty.
        assertEquals("", MMKVManager.forUser("2").get("token"))
        assertEquals(listOf("1"), UserManager.getAllUsers().map { it.userId })

        UserManager.logout()
        assertFalse(UserManager.isLoggedIn())
    }
}
