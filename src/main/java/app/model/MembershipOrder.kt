package app.model

import com.google.gson.annotations.SerializedName

/**
 * One order of api/membership/orders. id is what refundOrder takes; times are "yyyy-MM-dd HH:mm:ss"
 * and empty until they happen.
 */
data class MembershipOrder(
    @SerializedName("id") val id: Int,
    @SerializedName("order_no") val orderNo: String?,
    @SerializedName("membership_type_id") val membershipTypeId: Int?,
    @SerializedName("membership_type_name") val membershipTypeName: String?,
    @SerializedName("amount") val amount: Double?,
    @SerializedName("payment_method") val paymentMethod: String?,
    @SerializedName("status") val status: OrderStatus?,
    @SerializedName("duration_days") val durationDays: Int?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("paid_at") val paidAt: String?,
    @SerializedName("refunded_at") val refundedAt: String?,
    @SerializedName("start_time") val startTime: String?,
    @SerializedName("end_time") val endTime: String?
)
