/*
 * Gson-mapped page of membership orders plus a flag for more.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class OrderListResponse(
    @SerializedName("orders") val orders: List<MembershipOrder>?,
    @SerializedName("has_more") val hasMore: Boolean?
)
