/*
 * Pairs a tag with a mutable count, read by Gson from JSON.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class HotTagModel(
    @SerializedName("tag") val tag: String,
    @SerializedName("count") var count: Int
)
