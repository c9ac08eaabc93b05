/*
 * Holds one reading-quiz leaderboard entry parsed from JSON with Gson, pairing a rank and user
 * with answer counts, accuracy, reading totals and a creation string.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * Only articleSum and lookCount are var, so they alone can change after parsing; lookCount has no
 * default and may be null.
 */
data class ReadingQuizRank(
    @SerializedName("rank") val rank: Int,

    @SerializedName("user")
    val user: ReadingQuizUser,

    @SerializedName("total_answers")
    val totalAnswers: Int,

    @SerializedName("correct_answers")
    val correctAnswers: Int,

    @SerializedName("accuracy")
    val accuracy: Float,
    @SerializedName("article_sum")
    var articleSum : Int = 0,

    // 可为 null
    @SerializedName("look_count")
    var lookCount: Int?,

    @SerializedName("total_min")
    val totalMin: Int = 0,

    @SerializedName("created_at")
    val createdAt: String
)
