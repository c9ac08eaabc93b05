/*
 * Decodes an interest record; the JSON key subid lands in subId as text.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class InterestModel(
    @SerializedName("id") val id: Int,
    @SerializedName("subid") val subId: String,
    @SerializedName("name") val name: String
)
