/*
 * Carries a phone number and verification code for Gson serialization; caseSensitive is false
 * unless the caller passes another value.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class CheckCodeRequestModel(
    @SerializedName("phone_number")
    val phoneNumber:String?,
    @SerializedName("verify_code")
    val verifyCode:String?,
    @SerializedName("case_sensitive")
    val caseSensitive: Boolean? = false

)
