/*
 * Gson-mapped login request body; Gson leaves out null fields by default.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class PasswordLoginRequestModel(
    @SerializedName("phone_number")
    val phoneNumber: String?,
    @SerializedName("password")
    val password: String?,
    @SerializedName("verify_code")
    val verifyCode: String?
)
