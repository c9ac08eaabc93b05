/*
 * Records one vocabulary item's result; questionId and userAnswer are nullable, so either may be
 * absent.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class QuizVocabularyEntry(
    @SerializedName("vocabulary_id")
    val vocabularyId: Int,
    @SerializedName("question_id")
    val questionId: Int?,
    @SerializedName("user_answer")
    val userAnswer: String?,
    @SerializedName("is_correct")
    val isCorrect: Boolean
)
