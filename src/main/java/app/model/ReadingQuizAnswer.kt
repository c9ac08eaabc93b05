/*
 * Pairs a question id with a selected option id that may be null.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class ReadingQuizAnswer(
    @SerializedName("question_id")
    val questionId: Int,
    @SerializedName("option_id")
    val selectedOptionId:Int?,
)
