/*
 * Holds a plan type id and payment method string, which Gson sends under snake_case keys.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class CreateOrderRequest(
    @SerializedName("membership_type_id")
    val planType: Int,

    @SerializedName("payment_method")
    val paymentMethod: String
)
