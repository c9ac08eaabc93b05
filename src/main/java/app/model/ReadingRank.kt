package app.model

import com.google.gson.annotations.SerializedName

/**
 * 阅读排行榜项
 */
data class ReadingRank(

    @SerializedName("rank")
    val rank: Int,

    @SerializedName("user")
    val user: RankUser,

    @SerializedName("total_min")
    val totalMin: Int,

    @SerializedName("article_sum")
    val articleSum: Int,

    @SerializedName("accuracy")
    val accuracy: Float,


)
