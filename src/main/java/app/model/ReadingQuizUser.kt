package app.model

import com.google.gson.annotations.SerializedName

/**
 * 用户简要信息
 */
data class ReadingQuizUser(

    @SerializedName("id")
    val id: Int,

    @SerializedName("username")
    val username: String,

    @SerializedName("nickname")
    val nickname: String,

    @SerializedName("avatar")
    val avatar: String,

    @SerializedName("is_self")
    val isSelf: Boolean
)
