// Stand-in for the GDT (Tencent ads) SDK download-confirm interfaces (not available here).
package com.qq.e.comm.compliance

import android.app.Activity

interface DownloadConfirmCallBack

interface DownloadConfirmListener {
    fun onDownloadConfirm(activity: Activity?, scenes: Int, infoUrl: String?, callBack: DownloadConfirmCallBack?)
}
