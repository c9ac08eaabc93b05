package app.model

import com.google.gson.annotations.SerializedName

/**
 * 阅读测验初始化返回
 */
data class ReadingQuizSession(

    @SerializedName("session_id")
    val sessionId: String,

    @SerializedName("questions")
    val questions: List<ReadingQuizQuestion>,

    @SerializedName("total")
    val total: Int
)
