package app.model

import com.google.gson.annotations.SerializedName

/**
 * 提交答案请求
 */
data class ReadingQuizSubmit(

    @SerializedName("session_id")
    val sessionId: String,

    @SerializedName("answers")
    val answers: List<ReadingQuizAnswer>,
)
