/*
 * Describes an app update; every field is nullable and defaults to null, and each @SerializedName
 * key equals its property name.
 */
package cn.ralreza.app.network.model

import com.google.gson.annotations.SerializedName

data class UpdateInfo(
    @SerializedName("newestVersion")
    val newestVersion: String? = null,
    val type: Int? = null,
    @SerializedName("forceUpgrade")
    val forceUpgrade: Boolean? = null,
    @SerializedName("remindUpgrade")
    val remindUpgrade: Boolean? = null,
    @SerializedName("downloadUrl")
    val downloadUrl: String? = null,
    @SerializedName("updateLog")
    val updateLog: String? = null
)
