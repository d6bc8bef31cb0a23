package wechat

import android.app.Activity
import android.content.Context
import android.content.Intent
import cn.ralreza.app.R
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WeChatApiHelper {
    fun api(context: Context): IWXAPI =
        WXAPIFactory.createWXAPI(context, context.getString(R.string.wechat_app_id), true)

    /** Passes a WeChat callback intent to [handler]; an intent the SDK does not take closes [activity]. */
    fun handleIntent(activity: Activity, intent: Intent?, handler: IWXAPIEventHandler) {
        if (intent == null || !api(activity).handleIntent(intent, handler)) activity.finish()
    }
}
