/*
 * Holds one article's reading progress as read by Gson, with look_count mapped to clicks and
 * duration_min to duration.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class ArticleProgressModel(
    @SerializedName("status")
    val status: String,
    @SerializedName("look_count")
    val clicks: Int,
    @SerializedName("duration_min")
    val duration: Int,
    @SerializedName("scroll_position")
    var scrollPosition: Float
)
