package app.model

import com.google.gson.annotations.SerializedName

/**
 * Artikel listesi yanıtı
 */
data class ArticleResponseModel(
    @SerializedName("articles")
    var articles: List<ArticleModel>,
    @SerializedName("page")
    val page: Int?,
    @SerializedName("has_more")
    val hasMore: Boolean?
)
