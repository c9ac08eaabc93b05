package app.model

import com.google.gson.annotations.SerializedName

/**
 * API yanıtı için genel model
 */
data class BaseResp<T>(
    @SerializedName(value = "code")
    val code: Int,
    @SerializedName(value = "message")
    val message: String,
    @SerializedName(value = "result")
    val result: T,
    @SerializedName(value = "success")
    val success: Boolean
)
