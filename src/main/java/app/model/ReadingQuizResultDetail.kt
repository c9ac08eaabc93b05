package app.model

import com.google.gson.annotations.SerializedName

/**
 * 答案判分详情
 */
data class ReadingQuizResultDetail(

    @SerializedName("question_id")
    val questionId: Int,

    @SerializedName("is_correct")
    val isCorrect: Boolean,

    @SerializedName("correct_option_id")
    val correctOptionId: Int,

    // 用户选中的选项 ID，可为 null
    @SerializedName("selected_option_id")
    val selectedOptionId: Int?
)
