/*
 * Gson maps an article id and a nullable is_collect flag.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class ArticleCollectModel(

    @SerializedName("article_id")
    var articleId: Int,
    @SerializedName("is_collect")
    val isCollect: Boolean?,
)
