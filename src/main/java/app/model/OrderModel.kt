/*
 * Gson-mapped order result: an order id and its payment parameters.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class OrderModel(
    @SerializedName("order_id") val orderId: String?,
    @SerializedName("wx_pay_params") val wxPayParams: WxPayParams?
)
