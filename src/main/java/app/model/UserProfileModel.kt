package app.model

import com.google.gson.annotations.SerializedName

// 用户配置与进度
data class UserProfileModel(
    @SerializedName("interests") var interests: List<String>?,
    @SerializedName("edu_stage") var eduStage: Int?,
    @SerializedName("vocab_level") var vocalLevel: Int?,
    @SerializedName("vocab_size") var vocalSize: Int?,
    @SerializedName("article_count") var articleCount: Int?,
    @SerializedName("read_days") var readDays: Int?,
    @SerializedName("source_level_tag") var sourceLevelTag: String?,
    @SerializedName("level_tag") var levelTag: String?,
    @SerializedName("daily_read_goal") var dailyReadGoal: Int?,
    @SerializedName("daily_word_goal") var dailyWordGoal: Int?
)
