// Stand-in for ToBid WindMill SDK internals (not available here): the callbacks the app's bridge forwards; no ad runs through them here.
package com.windmill.gdt

import android.app.Activity
import com.qq.e.comm.compliance.DownloadConfirmCallBack

class GDTInterstitialAdapter {
    companion object {
        @JvmStatic fun g(adapter: GDTInterstitialAdapter, activity: Activity?, scenes: Int, infoUrl: String?, callBack: DownloadConfirmCallBack?) {}
    }
}
