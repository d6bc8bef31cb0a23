/*
 * Holds one stored OAID entry; every field is nullable, so absent values can stay null.
 */
package model

data class OaidRecord(
    val id: String?,
    val reqId: String?,
    val isTrackLimited: Boolean?,
    val takeMs: Long?,
    val time: Long?,
    val queryTimes: Int?,
    val hwIdVersionCode: Long?,
)
