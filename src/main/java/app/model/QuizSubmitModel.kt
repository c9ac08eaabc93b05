/*
 * Pairs a session id with a list of answers, which may be null, for JSON.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class QuizSubmitModel(
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("answers")
    val answers:List<QuizAnswerModel>?
)
