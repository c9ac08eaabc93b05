/*
 * Describes one ranked user, mapped from JSON keys.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * isSelf falls back to false when the object is built without that argument.
 */
data class RankUser(
    @SerializedName("id")
    val id: Int,
    @SerializedName("username")
    val username: String,
    @SerializedName("nickname")
    val nickname: String,
    @SerializedName("avatar")
    val avatar: String,
    @SerializedName("is_self")
    val isSelf: Boolean = false
)
