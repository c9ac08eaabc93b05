/*
 * Holds a progress status, an optional scroll position and an optional last read time; only status
 * can be reassigned.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class UserProgressModel(
    @SerializedName("status")
    var status: String,
    @SerializedName("scroll_position")
    val scrollPosition: Float?,
    @SerializedName("last_read_time")
    val lastReadRime: String?
)
