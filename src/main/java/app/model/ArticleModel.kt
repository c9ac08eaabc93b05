package app.model

import com.google.gson.annotations.SerializedName

// 文章详情
data class ArticleModel(
    @SerializedName("id") var id: Int,
    @SerializedName("parent") val parent: Int?,
    @SerializedName("title") val title: String?,
    @SerializedName("title_cn") val titleCn: String?,
    @SerializedName("difficulty_label") var difficulty: String?,
    @SerializedName("summary") var summary: String?,
    @SerializedName("summary_cn") val summaryCn: String?,
    @SerializedName("cover_image_url") var coverImage: String?,
    @SerializedName("source") val source: String?,
    @SerializedName("level") val level: Int?,
    @SerializedName("word_count") val wordCount: Int?,
    @SerializedName("estimated_read_minutes") var estimatedReadMinutes: Int,
    @SerializedName("tags") val tags: List<String>?,
    @SerializedName("is_premium") val isPremium: Boolean?,
    @SerializedName("published_at") val publishedAt: String?,
    @SerializedName("paragraphs") val paragraphs: List<ParagraphModel>?,
    @SerializedName("user_progress") val userProgress: UserProgressModel?,
    @SerializedName("is_collected") var isCollected: Boolean,
    @SerializedName("collection_count") var collectionCount: Int,
    @SerializedName("reading_count") var readingCount: Int,
    @SerializedName("related_articles") val relatedArticles: List<RelatedArticleModel>?
)
