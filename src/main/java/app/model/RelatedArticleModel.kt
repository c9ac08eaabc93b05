/*
 * Holds one related-article entry whose JSON keys Gson maps through SerializedName.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class RelatedArticleModel(
    @SerializedName("article_id") var articleId: Int,
    @SerializedName("is_self") val isSelf: Boolean = false,
    @SerializedName("difficulty_label") val difficulty: String
)
