/*
 * Gson-mapped paragraph block holding English text, its Chinese translation, sentence and word-map
 * lists, and optional media.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class ParagraphModel(
    @SerializedName("id") var id: Int,
    @SerializedName("order_index") val orderIndex: Int?,
    @SerializedName("block_type") val blockType: String?,

    // 英文原文
    @SerializedName("content_en") val contentEn: String?,

    // 中文翻译
    @SerializedName("content_zh")
    val contentZh: String,

    @SerializedName("sentences") var sentences: List<SentenceModel>?,
    @SerializedName("word_maps") var wordMaps: List<WordModel>?,

    @SerializedName("media_url") val mediaUrl: String?, // 纯 URL
    @SerializedName("media_caption") val mediaCaption: String?, // 纯描述
)
