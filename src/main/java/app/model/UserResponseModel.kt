/*
 * Holds a user id, user name, token pair, optional expiry and optional profile as Gson reads them
 * from JSON.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "key" fills accessToken and "refresh_key" fills refreshToken.
 */
data class UserResponseModel(
    @SerializedName(value = "user_id")
    val userId: Long,
    @SerializedName(value = "username")
    val userName: Long,
    @SerializedName(value = "expires_at") val expire: Long?,
    @SerializedName(value = "key")
    val accessToken: String,
    @SerializedName(value = "refresh_key")
    val refreshToken: String?,
    @SerializedName(value = "profile")
    val profile: UserProfileModel?
)
