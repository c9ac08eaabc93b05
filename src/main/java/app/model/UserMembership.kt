package app.model

import com.google.gson.annotations.SerializedName

/**
 * 当前用户会员信息
 */
data class UserMembership(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("is_member")
    val isMember: Int = 0,
    @SerializedName("membership_type")
    val membershipType: Int = 0,
    @SerializedName("membership_type_name")
    val membershipTypeName: String = "",
    @SerializedName("membership_type_price")
    val membershipTypePrice: Float = 0f,
    @SerializedName("status")
    val status: String = "",
    @SerializedName("start_time")
    val startTime: String = "",
    @SerializedName("end_time")
    val endTime: String = "",
    @SerializedName("auto_renew")
    val autoRenew: Boolean = false,
    @SerializedName("is_valid")
    val isValid: Boolean = false
)
