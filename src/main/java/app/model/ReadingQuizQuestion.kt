/*
 * Holds one reading question, mapped from JSON keys, with its type, difficulty and order position.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * Each entry in options carries its own isCorrect flag.
 */
data class ReadingQuizQuestion(
    @SerializedName("id")
    val id: Int,
    @SerializedName("text")
    val text: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("difficulty")
    val difficulty: Int,
    @SerializedName("order_index")
    val orderIndex: Int,
    @SerializedName("options")
    val options: List<ReadingQuizOption>
)
