package app.model

import com.google.gson.annotations.SerializedName

/**
 * One row of OrderListResponse; the same keys as MembershipOrder, so either parses an order.
 */
data class OrderItemModel(
    @SerializedName("id") val id: Int,
    @SerializedName("order_no") val orderNo: String?,
    @SerializedName("membership_type_name") val title: String?,
    @SerializedName("amount") val amount: Double?,
    @SerializedName("status") val status: OrderStatus?,
    @SerializedName("created_at") val createdAt: String?
)
