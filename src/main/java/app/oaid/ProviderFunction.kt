/*
 * Maps an integer code to a string supplier: codes 0, 2 and 4 give the OAID, and all others give
 * the MMKV version.
 */
package app.oaid

import com.tencent.mmkv.MMKV

/**
 * 按编号选择的字符串提供函数：
 * 0、2、4 返回 [OaidManager.getOAID]，其余返回 MMKV 版本号
 */
class ProviderFunction(val value: Int) : () -> String {

    override fun invoke(): String {
        return when (value) {
            0, 2, 4 -> OaidManager.getOAID()
            else -> MMKV.version()
        }
    }

}
