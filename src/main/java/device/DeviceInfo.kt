package device

object DeviceInfo {
    /** Cached device name, filled by ServiceFactory(7) on first use. */
    var deviceName: String? = null
}
