/*
 * Checks that WXEntryActivity finishes on creation for a request, for responses and for an empty
 * intent, and that WeChatManager's mini program and customer service calls return false here.
 * fromWeChat() sends a bundle through MMessageActV2 to the app's own package, copies the intent
 * that Robolectric recorded, and adds the wx_token_key extra.
 */
package cn.ralreza.app.wxapi

import android.content.Intent
import android.os.Bundle
import app.oaid.WeChatManager
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {
    /** An intent as WeChat sends it back to the app's entry activity. */
    private fun fromWeChat(fill: (Bundle) -> Unit): Intent {
        val app = RuntimeEnvironment.getApplication()
        MMessageActV2.send(app, MMessageActV2.Args().apply { targetPkgName = app.packageName; content = "wx"; bundle = Bundle().also(fill) })
        // new Intent(...) copies the recorded start before the extra is added to it.
        return Intent(shadowOf(app).nextStartedActivity).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
    }

    @Test
    fun finishesOnRequestsAndResponses() {
        val calls = listOf(
            fromWeChat { LaunchFromWX.Req().toBundle(it) },
            fromWeChat { WXLaunchMiniProgram.Resp().apply { extMsg = "m" }.toBundle(it) },
            fromWeChat { SendAuth.Resp().toBundle(it) },
        )
        for (call in calls) {
            // Only create() is run, so the check is that the activity is already finishing after
            // onCreate.
            assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, call).create().get().isFinishing)
        }
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, Intent()).create().get().isFinishing)
        val app = RuntimeEnvironment.getApplication()
        // The assertion passes only if both calls return false; || stops at the first true.
        assertFalse(WeChatManager.openMiniProgram(app, "gh_1", "/p", 0) || WeChatManager.openCustomerService(app, "c1", "https://x"))
    }
}
