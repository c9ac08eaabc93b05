package app.model

import com.google.gson.annotations.SerializedName

/**
 * 阅读答题结果
 */
data class ReadingQuizResult(

    // 答对题目数量
    @SerializedName("correct_count")
    val correctCount: Int,

    // 题目总数
    @SerializedName("total_count")
    val totalCount: Int,

    // 得分
    @SerializedName("score")
    val score: Float,

    // 每道题的判分详情
    @SerializedName("details")
    val details: List<ReadingQuizResultDetail>
)
