package app.model

import com.google.gson.annotations.SerializedName

/**
 * One plan of api/membership/types; prices are in yuan.
 */
data class MembershipPlan(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("price") val price: Double,
    @SerializedName("original_price") val originalPrice: Double,
    @SerializedName("description") val description: String,
    @SerializedName("is_hot") val isHot: Boolean
)
