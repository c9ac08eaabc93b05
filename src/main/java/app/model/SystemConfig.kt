/*
 * Holds system configuration read through Gson; every field is nullable and has no default.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * paymentEnabled is the one var field, so it can change after parsing.
 */
data class SystemConfigModel(
    @SerializedName("id") val id: Int?,
    @SerializedName("paymentEnabled") var paymentEnabled: Boolean?,
    @SerializedName("created_at") val created: String?,
    @SerializedName("updated_at") val updated: String?,
    @SerializedName("checkApp") val checkApp: Int?,
)
