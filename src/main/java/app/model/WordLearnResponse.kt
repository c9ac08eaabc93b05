/*
 * Pairs learning progress with the vocabulary entries of one Gson-decoded reply.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class WordLearnResponse(
    @SerializedName("progress") val progress: LearningProgress,
    @SerializedName("words") val words: List<VocabularyEntry>
)
