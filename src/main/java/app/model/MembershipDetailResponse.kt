/*
 * Holds one Gson-decoded page of membership detail items, plus whether more pages follow.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class MembershipDetailResponse(
    @SerializedName("items")
    val items: List<MembershipDetailItem>?,
    @SerializedName("has_more")
    val hasMore: Boolean?,
)
