/*
 * Receives WeChat Open SDK callbacks. Each launching or re-delivered intent is passed to
 * WeChatApiHelper, with this activity as the event handler, and the helper then calls onReq or
 * onResp. Both callbacks log and then finish, so the activity lives for a single callback.
 * Responses to a mini program launch are cast to read their extMsg, and a failed cast is logged
 * instead of thrown.
 */
package cn.ralreza.app.wxapi

import logging.AppLogger

import app.data.CompositeHandler

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import wechat.WeChatApiHelper

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.handler.tag("WXEntryActivity")
        CompositeHandler.logDebug()
        handleIntent(intent)
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Makes getIntent return the newest intent instead of the one that first created the
        // activity.
        setIntent(intent)
        AppLogger.handler.tag("WXEntryActivity")
        CompositeHandler.logDebug()
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // This activity is both the context and the IWXAPIEventHandler that gets the parsed
        // request or response.
        WeChatApiHelper.handleIntent(this, intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {
        AppLogger.handler.tag("WXEntryActivity")
        CompositeHandler.logDebug()
        finish() // Close the activity after handling
    }

    override fun onResp(baseResp: BaseResp?) {
        AppLogger.handler.tag("WXEntryActivity")
        CompositeHandler.logDebug()
        
        baseResp?.let {
             if (it.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                 try {
                     // The type check above guards the cast, and the catch covers a response
                     // object of some other class.
                     val miniProgramResp = it as WXLaunchMiniProgram.Resp
                     val extraData = miniProgramResp.extMsg
                     AppLogger.handler.tag("WXEntryActivity")
                     CompositeHandler.logInfo()
                 } catch (e: Exception) {
                     AppLogger.handler.tag("WXEntryActivity")
                     CompositeHandler.logError()
                 }
             }
        }
        
        // Runs for every response, including a null one.
        finish() // Close the activity after receiving response
    }
}
