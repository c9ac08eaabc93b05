package app.model

import com.google.gson.annotations.SerializedName

/**
 * One order of api/membership/orders. id is what refundOrder takes; createdAt is "yyyy-MM-dd HH:mm:ss".
 */
data class MembershipOrder(
    @SerializedName("id") val id: Int,
    @SerializedName("membership_type_name") val membershipTypeName: String?,
    @SerializedName("amount") val amount: Double?,
    @SerializedName("status") val status: OrderStatus?,
    @SerializedName("created_at") val createdAt: String?
)
