package app.model

import com.google.gson.annotations.SerializedName

// 会员明细项
data class MembershipDetailItem(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("membership_type_name")
    val membershipTypeName: String?,
    @SerializedName("duration_days")
    val durationDays: Int?,
    @SerializedName("duration_display")
    val durationDisplay: String?,
    @SerializedName("start_time")
    val startTime: String?,
    @SerializedName("end_time")
    val endTime: String?,
    @SerializedName("created_at")
    val createdAt: String?,
    @SerializedName("source")
    val source: String?,
    @SerializedName("order_no")
    val orderNo: String?,
)
