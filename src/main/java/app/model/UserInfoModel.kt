/*
 * Gson maps a user's account fields and a nested UserProfileModel; all are nullable except
 * articleSum and totalMin.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this without calling the constructor, so a missing look_count key leaves lookCount
 * null despite its default of 0.
 */
data class UserInfoModel(
    @SerializedName("id")
    var id: Int?,
    @SerializedName("username")
    var username: String?,
    @SerializedName("email")
    var email: String?,
    @SerializedName("phone")
    var phone: String?,
    @SerializedName("nickname")
    var nickname: String?,
    @SerializedName("avatar")
    var avatar: String?,
    @SerializedName("bio")
    var bio: String?,
    @SerializedName("profile")
    val profile: UserProfileModel?,
    @SerializedName("is_staff")
    var isStaff: Boolean?,
    @SerializedName("article_sum")
    var articleSum: Int = 0,
    @SerializedName("look_count")
    var lookCount: Int? = 0,
    @SerializedName("total_min")
    val totalMin: Int = 0,
)
