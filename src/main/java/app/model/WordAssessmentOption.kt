/*
 * Holds one assessed word with its id and integer level, plus the WordQuizOptionsModel choices
 * offered for it.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class WordAssessmentOption(
    @SerializedName("word_id")
    val wordId: Int,

    @SerializedName("word")
    val word: String,

    @SerializedName("options")
    val options: List<WordQuizOptionsModel>,

    @SerializedName("level")
    val level: Int
)
