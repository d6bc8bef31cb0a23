/*
 * Holds one points bill entry; only taskId and remark may be null.
 */
package cn.ralreza.app.network.model

data class PointsBillRecord(
    val id: Int,
    val userMobile: String,
    val changeDate: String,
    val changeAmount: Int,
    val changeType: String,
    val taskId: Int? = null,
    val createTime: String,
    val remark: String? = null
)
