package app.model

import com.google.gson.annotations.SerializedName

/**
 * One word of api/vocabulary/first|next. id is the vocabulary entry's id (0 or a null result means
 * the walk is over); assessment holds the answer options.
 */
data class WordStudyItem(
    @SerializedName("id") val id: Int,
    @SerializedName("word") val word: String,
    @SerializedName("progress") val progress: LearningProgress?,
    @SerializedName("dictionary_entry") val dictionaryEntry: DictionaryEntry?,
    @SerializedName("assessment") val assessment: WordAssessmentOption?
)
