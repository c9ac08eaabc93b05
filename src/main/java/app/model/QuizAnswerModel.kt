/*
 * Gson-mapped answer to one quiz word, keyed by its word id.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class QuizAnswerModel(
    @SerializedName("word_id")
    val wordId: Int,
    @SerializedName("answer")
    val answer: String?
)
