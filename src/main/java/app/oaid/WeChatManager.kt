/*
 * Builds a WeChat open-SDK request and sends it through the API object from WeChatApiHelper.
 */
package app.oaid

import android.content.Context
import cn.ralreza.app.R
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import wechat.WeChatApiHelper

/** Opens WeChat mini programs and customer service; false when WeChat is not installed or refuses. */
object WeChatManager {
    fun openMiniProgram(context: Context, miniProgramId: String, path: String?, miniProgramType: Int): Boolean =
        send(context, WXLaunchMiniProgram.Req().apply {
            userName = miniProgramId
            this.path = path
            // The mini program type goes to the SDK unchanged, and path may be null.
            miniprogramType = miniProgramType
        })

    fun openCustomerService(context: Context, corpId: String, url: String): Boolean =
        send(context, WXOpenCustomerServiceChat.Req().apply {
            this.corpId = corpId
            this.url = url
        })

    private fun send(context: Context, req: BaseReq): Boolean {
        val api = WeChatApiHelper.api(context)
        // Short-circuits in order: if WeChat is not installed, it returns false before registering
        // the app id from resources, and a failed registration returns false without sending.
        return api.isWXAppInstalled && api.registerApp(context.getString(R.string.wechat_app_id)) && api.sendReq(req)
    }
}
