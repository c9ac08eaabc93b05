/*
 * Describes an app update record mapped from JSON by Gson: version and minVersion strings, package
 * size, url, update text and a force flag.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * All ten fields are nullable vals, so callers must handle missing values; version, minVersion and
 * packageSize are strings, not numbers.
 */
data class UpdateInfoModel(
    @SerializedName("id") val id: Int?,
    @SerializedName("title") val title: String?,
    @SerializedName("platform") val platform: String?,
    @SerializedName("version") val version: String?,
    @SerializedName("minVersion") val minVersion: String?,
    @SerializedName("platformType") val platformType: String?,
    @SerializedName("packageSize") val packageSize: String?,
    @SerializedName("url") val url: String?,

    @SerializedName("updateContent") val updateContent: String?,
    @SerializedName("forceUpdate") val forceUpdate: Boolean?,
)
