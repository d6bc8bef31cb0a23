// Stand-in for Tencent MMKV's ParcelableMMKV: the id, descriptors and key a parcel carries.
package com.tencent.mmkv

class ParcelableMMKV(val mmapID: String?, val fdMeta: Int, val fdData: Int, val cryptKey: String?)
