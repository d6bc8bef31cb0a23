// Stand-in for the ToBid WindMill SDK (not available here): an ad error.
package com.windmill.sdk

class WindMillError(val errorCode: Int, val message: String) {
    override fun toString() = "WindMillError{code=$errorCode, message=$message}"
}
