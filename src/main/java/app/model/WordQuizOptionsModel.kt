package app.model

import com.google.gson.annotations.SerializedName

/**
 * One answer option; isCorrect marks the right one.
 */
data class WordQuizOptionsModel(
    @SerializedName("text") val text: String,
    @SerializedName("is_correct") val isCorrect: Boolean
)
