/*
 * Carries the fields of a send-code request, with JSON keys set by SerializedName for Gson.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * Omitted constructor arguments take the Kotlin defaults, for example codeType 1, interval 0 and
 * validTime 0.
 */
data class SendCodeRequestModel(
    @SerializedName("phone_number") val phoneNumber: String?,
    @SerializedName("code_type") val codeType: Int? = 1,
    @SerializedName("scheme_name") val schemeName: String? = null,
    @SerializedName("interval") val interval: Int? = 0,
    @SerializedName("valid_time") val validTime: Int? = 0
)
