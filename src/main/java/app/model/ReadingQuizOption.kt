/*
 * Holds one answer choice for a reading question, with its order position and whether it is
 * correct.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class ReadingQuizOption(
    @SerializedName("id")
    val id: Int,
    @SerializedName("text")
    val text: String,
    @SerializedName("order_index")
    val orderIndex: Int,
    @SerializedName("is_correct")
    val isCorrect: Boolean
)
