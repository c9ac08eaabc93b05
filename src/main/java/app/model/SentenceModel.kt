/*
 * Describes one sentence with English and Chinese text, its order and a character span, keyed for
 * Gson.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * Only id and contentZh are non-null. charStart, charEnd and id are vars, so they can be
 * reassigned after parsing.
 */
data class SentenceModel(
    @SerializedName("id") var id: Int,
    @SerializedName("order_index") val orderIndex: Int?,
    @SerializedName("content_en") val contentEn: String?,
    @SerializedName("content_zh") val contentZh: String,
    @SerializedName("char_start") var charStart: Int?,
    @SerializedName("char_end") var charEnd: Int?
)
