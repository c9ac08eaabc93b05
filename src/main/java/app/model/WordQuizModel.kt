package app.model

import com.google.gson.annotations.SerializedName

/**
 * One question of the level test (api/assessment/questions); options hold four meanings.
 */
data class WordQuizModel(
    @SerializedName("word_id") val wordId: Int,
    @SerializedName("word") val word: String,
    @SerializedName("phonetic") val phonetic: String?,
    @SerializedName("word_type") val wordType: String?,
    @SerializedName("options") val options: List<WordQuizOptionsModel>
)
