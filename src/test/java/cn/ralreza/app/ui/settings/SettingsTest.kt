/*
 * Checks the update check on SettingsActivity. Its action button requests the newest version from
 * the test backend, disables itself, and shows an UpdateDialogFragment whose state follows the
 * returned version. The button is enabled again once the dialog closes or the request fails. The
 * backend data is deep-copied when the test instance is built and assigned back after each test,
 * because the tests change the version object in place.
 */
package cn.ralreza.app.ui.settings

import android.content.Intent
import cn.ralreza.app.ui.dialog.UpdateDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.backend
import testsupport.waitFor
import updatedialog.DialogState

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val saved = backend().data.deepCopy()
    private val url = "https://download.example/app.apk"

    @After
    fun restore() {
        backend().data = saved
    }

    /**
     * Edits the live version object inside the backend data rather than a copy, so the next
     * check() already answers with these three values.
     */
    private fun version(v: String, force: Boolean) = backend().data.getAsJsonObject("version").run {
        addProperty("newestVersion", v); addProperty("forceUpgrade", force); addProperty("downloadUrl", url)
    }

    /**
     * Asserts that the button is disabled straight after the click, before any response arrives.
     * It then waits for the fragment tagged UpdateDialog; the cast fails the test if some other
     * fragment holds that tag.
     */
    private fun check(a: SettingsActivity): UpdateDialogFragment {
        a.binding.actionButton.performClick()
        assertFalse(a.binding.actionButton.isEnabled)
        waitFor { a.supportFragmentManager.findFragmentByTag("UpdateDialog") != null }
        return a.supportFragmentManager.findFragmentByTag("UpdateDialog") as UpdateDialogFragment
    }

    /**
     * True only when the next recorded start is an ACTION_VIEW intent for the configured download
     * URL. Calling it consumes that recorded start.
     */
    private fun opened(a: SettingsActivity) = shadowOf(a).nextStartedActivity.run { action == Intent.ACTION_VIEW && dataString == url }

    @Test
    fun newerVersionOffersUpdateAndClosingReenables() {
        val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        version("9.0", false)
        var d = check(a)
        // Version 9.0 with forceUpgrade false gives the OPTIONAL state.
        assertEquals(DialogState.OPTIONAL, d.dialogState)
        assertEquals("9.0", d.version)
        d.optionalBinding!!.btnOptionalUpdate.performClick()
        assertTrue(opened(a))
        // After the optional update button opens the download, the action button becomes usable
        // again.
        waitFor { a.binding.actionButton.isEnabled }

        version("9.0", true)
        d = check(a)
        // The forced dialog shows the version wrapped as "(V9.0)".
        assertEquals("(V9.0)", d.forceBinding!!.tvForceVersion.text.toString())
        d.forceBinding!!.btnForceUpdate.performClick()
        assertTrue(opened(a))
        // Unlike the optional case, the forced dialog stays showing after its update button has
        // opened the download.
        assertTrue(d.dialog!!.isShowing)
    }

    @Test
    fun sameVersionIsLatestAndFailureReenables() {
        val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The same version gives the LATEST state even with forceUpgrade set to true, and closing
        // it opens nothing.
        version("3.5", true)
        val d = check(a)
        assertEquals(DialogState.LATEST, d.dialogState)
        d.latestBinding!!.btnLatestOkay.performClick()
        waitFor { a.binding.actionButton.isEnabled }
        assertNull(shadowOf(a).nextStartedActivity)

        // failNext makes the next request to this path answer with HTTP 400. The toast shows the
        // status line, and the button still comes back on.
        backend().failNext("version/getNewest.json", 400)
        a.binding.actionButton.performClick()
        waitFor { a.binding.actionButton.isEnabled }
        assertEquals("请求失败：HTTP 400 Bad Request", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun okayAndCancelCloseWithoutDownloadUrl() {
        val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // With downloadUrl removed, both the latest and the optional dialogs must still close
        // through their okay and cancel buttons and give the action button back.
        val versionData = backend().data.getAsJsonObject("version").apply { remove("downloadUrl") }
        check(a).latestBinding!!.btnLatestOkay.performClick()
        waitFor { a.binding.actionButton.isEnabled }
        // versionData is the very object the backend holds, so this edit changes the second
        // response to 9.0.
        versionData.addProperty("newestVersion", "9.0")
        check(a).optionalBinding!!.btnOptionalCancel.performClick()
        waitFor { a.binding.actionButton.isEnabled }
    }
}
