/*
 * Carries a quiz session from JSON: its id, a questions list that may be null, and a total count.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class QuizModel(
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("questions")
    val questions:List<WordQuizModel>?,
    @SerializedName("total")
    val total:Int
)
