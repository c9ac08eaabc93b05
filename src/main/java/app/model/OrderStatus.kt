/*
 * Gson maps status strings to these constants through SerializedName, and alternate names let
 * several wire values land on one constant. When writing, Gson always uses the main value.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * The statuses OrderStatusHelper switches on. A membership order arrives as "pending", "paid" or
 * "refunded"; a refunded order reads as CANCELLED. An unknown value parses to null.
 */
enum class OrderStatus {
    @SerializedName("all") ALL,
    @SerializedName("pending_payment") PENDING_PAYMENT,
    @SerializedName("pending_shipment") PENDING_SHIPMENT,
    @SerializedName("pending_receipt") PENDING_RECEIPT,
    @SerializedName("completed") COMPLETED,
    /**
     * Both "cancelled" and "refunded" parse to CANCELLED, and serialising it writes "cancelled".
     */
    @SerializedName(value = "cancelled", alternate = ["refunded"]) CANCELLED,
    @SerializedName("pending") PENDING,
    /**
     * "paid" and "success" both parse to SUCCESS, and writing it back gives "paid".
     */
    @SerializedName(value = "paid", alternate = ["success"]) SUCCESS,
    @SerializedName("failed") FAILED
}
