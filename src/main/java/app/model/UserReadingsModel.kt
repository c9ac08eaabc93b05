/*
 * Holds a user's reading totals; articleSum and totalMin default to zero when built in Kotlin
 * without those arguments.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class UserReadingsModel(
    @SerializedName("user_id")
    var userId: Int?,
    @SerializedName("article_sum")
    var articleSum: Int = 0,
    @SerializedName("look_count")
    var lookCount: Int?,
    @SerializedName("total_min")
    val totalMin: Int = 0
)
