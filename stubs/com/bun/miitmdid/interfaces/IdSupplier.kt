// Stand-in for the MSA OAID SDK interfaces (not available here).
package com.bun.miitmdid.interfaces

interface IdSupplier {
    val isSupported: Boolean
    val isLimited: Boolean
    val oaid: String?
}

fun interface IIdentifierListener {
    fun onSupport(supplier: IdSupplier?)
}
