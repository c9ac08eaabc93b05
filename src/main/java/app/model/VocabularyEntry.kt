/*
 * Holds a saved word as Gson reads it from JSON, nesting a whole DictionaryEntry and an
 * ArticleModel beside the context sentence and a note.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * Status and both timestamps stay raw strings, so callers must parse or compare them themselves.
 */
data class VocabularyEntry(
    @SerializedName("id")
    val id: Int,

    @SerializedName("word")
    val word: String,

    @SerializedName("is_review")
    val isReview: Boolean,

    @SerializedName("dictionary_entry")
    val dictionaryEntry: DictionaryEntry,

    @SerializedName("article")
    val article: ArticleModel,

    @SerializedName("context_sentence")
    val contextSentence: String,

    @SerializedName("note")
    val note: String,

    @SerializedName("status")
    val status: String,

    @SerializedName("created_at")
    val createdAt: String,

    @SerializedName("updated_at")
    val updatedAt: String
)
