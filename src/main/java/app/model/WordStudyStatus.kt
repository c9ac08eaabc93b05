package app.model

import com.google.gson.annotations.SerializedName

/**
 * Body of api/vocabulary/update-status: a vocabulary entry id and "learning" or "mastered".
 */
data class WordStudyStatus(
    @SerializedName("id") var id: Int,
    @SerializedName("status") var status: String
)
